/*
 * Moves tabular data between BizObject lists and Excel .xls workbooks. writeExcel takes its column
 * names from the first record's map keys and streams a single-sheet workbook to the response as a
 * download. readExcel walks every sheet, uses each sheet's first row as column names, and turns
 * each later row into a BizObject keyed by those names. test and test2 connect these to an
 * employee query export and to an uploaded-file import whose rows go to a JSP as objList.
 */
package sand.actionhandler.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class PoiAH extends ActionHandler  {
	static Logger logger=Logger.getLogger(PoiAH.class);
	public PoiAH(HttpServletRequest request,HttpServletResponse response) {
		super(request, response);
		_moduleId="system";
		
	}
	public void test() throws SQLException{

		// The SQL aliases become the map keys, so they appear as the header text of the exported
		// sheet.
		List<BizObject> objects=QueryFactory.executeQuerySQL("select username as 用户姓名 , loginname as 登录名   from employee");
		BizObject b=objects.get(0);
		logger.info("b map is  "+b.getMap());
		writeExcel( objects, "exp1.xls" );
	}
	public void test2() throws SQLException, FileNotFoundException{
		// Reads the uploaded file and forwards to the import page; a missing file throws
		// FileNotFoundException before anything is read.
		File uploadFile=getUploadFile();
		List<BizObject> objects= readExcel( new FileInputStream(uploadFile));
		this.setAttribute("objList", objects);
		this._nextUrl="/template/basic/testImport.jsp";
	}
	

	/**
	 * The list must hold at least one record, because the columns come from the first record; on
	 * an empty list get(0) throws and the catch block only logs it.
	 */
	public void writeExcel(List<BizObject> list, String filename)
	{
		_dispatched =true;
		try { 
			HSSFWorkbook workbook= new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			HSSFRow row = sheet.createRow( (short)0);
			BizObject object=list.get(0);
			Map map=object.getMap();
			String cols[]=new String[map.size()];
			Iterator itor=map.keySet().iterator();
			int i=0;
			while(itor.hasNext()){
				String itorstr=itor.next().toString();
				logger.info("cols " + i + " value is "+itorstr);
				
				cols[i]=itorstr;
				i++;
			}
			// The pre-increment puts the first header in column index 1, so column 0 stays empty;
			// with two keys the headers land in B and C.
			i=0;
			for(String col : cols)
			{
		    	HSSFCell headerCell = row.createCell( (short)++i);
		    	headerCell.setCellType(HSSFCell.CELL_TYPE_STRING);
		    	headerCell.setCellValue(col);
			}
			
			for(i = 0; i < list.size(); ++i) {
				BizObject record = list.get(i);
				// Record i goes to row i+1, directly below the header row, with cells in the same
				// shifted columns as the headers.
				HSSFRow dataRow = sheet.createRow( (short)(i + 1));
				int j=0;
				for(String col : cols)
				{
					HSSFCell cell =dataRow.createCell( (short)++j);
					cell.setCellValue(record.getString(col));
				}
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			// The browser saves the stream under the given filename instead of showing it.
			_response.addHeader("Content-Disposition", "attachment; filename=\""+filename+"\"");
			OutputStream os = _response.getOutputStream();
			workbook.write(os);
			os.flush();
			os.close();
			System.out.println( "文件生成..." );
		}catch(Exception e) {
			logger.error("",e);
			e.printStackTrace();
			System.out.println("已运行 xlCreate() : " + e );
		}
	}
/**
 * Returns the rows of every sheet as BizObjects; each sheet's first row gives the keys and is not
 * returned itself.
 */
public List readExcel(FileInputStream inputStream){
	// The pattern has no decimals, so a plain number 12345.0 becomes "12345" and 3.6 is rounded to
	// "4".
	DecimalFormat df=new DecimalFormat("#");
	// Default keys by position; the header row of each sheet overwrites them cell by cell.
	String colname[] = {"no","DESCRIPTION","topic","PLEVEL","product","planenddate","reportdate","pfrom","reporter", "process1","project1","process1date",
				"process2","project2","process2date",
				"process3","project3","process3date",
				"processman","end","enddate","endman",
				"judgeman","judgedate","state"};
				List retV=new ArrayList();
		try {
			HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
			for (int numSheets = 0; numSheets < workbook.getNumberOfSheets(); numSheets++) {
				if (null != workbook.getSheetAt(numSheets)) {
					HSSFSheet aSheet = workbook.getSheetAt(numSheets);
					for (int rowNumOfSheet = 0; rowNumOfSheet <= aSheet.getLastRowNum(); rowNumOfSheet++) {
						if (null != aSheet.getRow(rowNumOfSheet)) {
							HSSFRow aRow = aSheet.getRow(rowNumOfSheet);
							BizObject user=new BizObject();		
							 for (short cellNumOfRow = 0; cellNumOfRow <= aRow.getLastCellNum(); cellNumOfRow++) {
								 String strCell="";
								HSSFCell aCell =aRow.getCell(cellNumOfRow);
								// All spaces are removed, not only at the ends, so a header "Login
								// Name" becomes the key "LoginName".
								if(aCell!=null && aCell.getCellType()==HSSFCell.CELL_TYPE_STRING){
									strCell = aCell.getStringCellValue()
									.trim().replace(" ", "");}
								// the first row holds the column names
								if(rowNumOfSheet==0){
									// A header cell that is not text gives an empty key for that
									// column.
									colname[cellNumOfRow]=strCell;
								}else{
										// Missing cells are skipped, so the BizObject has no entry
										// for that column at all.
										if (null != aRow.getCell(cellNumOfRow)) {
											int cellType=aCell.getCellType();
											switch(cellType){
											case HSSFCell.CELL_TYPE_STRING:
												strCell = aCell.getStringCellValue()
												.trim().replace(" ", "");;
												break;
											case HSSFCell.CELL_TYPE_NUMERIC:
											    // Date-formatted numbers become yyyy-MM-dd text;
											    // other numbers use the integer pattern above.
											    if (HSSFDateUtil.isCellDateFormatted(aCell)) {
											     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
											     strCell = sdf.format(aCell.getDateCellValue());	
											    }else{
											     strCell =df.format(aCell.getNumericCellValue());
											    }
												break;
											case HSSFCell.CELL_TYPE_BLANK:
												strCell= aCell.getStringCellValue()
												.trim().replace(" ", "");
												break;
											// Other cell types, such as formulas or booleans, keep
											// the empty string set at the start of the loop.
											default:
												System.out.print("格式不对不读");
												logger.info("格式不对不读");
												break;
											}
											user.set(colname[cellNumOfRow],strCell);
											logger.info("set "+colname[cellNumOfRow]+" value " +strCell);
											
										} 
								}
								
							 } 
							// Only data rows are collected; each sheet's row 0 only supplies the
							// keys.
							if (rowNumOfSheet > 0) retV.add(user);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("",e);
			}		
			// After an exception the rows collected up to that point are still returned.
			return retV;
	}
}
