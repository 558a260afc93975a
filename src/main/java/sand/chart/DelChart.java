/*
 * Checks chart settings, builds a line, pie or bar chart with DelLineChart, DelPieChart or
 * DelBarChart, and writes it as a JPEG to the servlet response, optionally saving a copy to disk.
 * Both constructors store their arguments and then call checkParameter and produceChart, so
 * creating the object renders the image. checkParameter fills in defaults or throws before any
 * output is written. produceChart changes the caller's yenAxes array in place, appending "|" and a
 * label to each entry before the array goes to the chart builder.
 */
package sand.chart;

import java.io.File;
import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class DelChart {
    private HttpServletResponse response;
    /**
     * Passed unchanged to whichever chart builder produceChart picks.
     */
    private boolean isDispValue;
    private boolean isVertical;
    private String title;//名称
    private String xAxes;  //X轴的标题
    /**
     * Entries are rewritten in place by produceChart to "english|label", and this is the caller's
     * own array.
     */
    private String[] yenAxes; //y轴的英文轴
    private String[] ycnAxes; //y轴的中文轴
    private Collection dataColl; //数据值
    
    private String chartType; // 图形类型
    private int width; //宽
    private int height; //高
    
    /**
     * Null means no disk copy is written; the shorter constructor never sets it.
     */
    private String filePath = null; //文件存储路径
    private JFreeChart jfreechart;
    
/**
 * 构造方法   
 * @param response 返回response对象
 * @param chartType 统计图形类型
 * @param filePath 文件存储路径
 */
public DelChart(
		HttpServletResponse response, 
		Collection dataColl,
		String xAxes,
		String[] yenAxes,
		String[] ycnAxes,
		String title,
		boolean isDispValue,
		boolean isVertical,
		String chartType,
		int width, 
		int height,
		String filePath 
		) throws Exception
	{
		this.response   = response;
		this.dataColl   = dataColl;
		this.xAxes      = xAxes;
		this.yenAxes    = yenAxes;
		this.ycnAxes    = ycnAxes;
		this.title      = title;
		this.isDispValue  = isDispValue;
		this.isVertical = isVertical;
		
		this.chartType  = chartType;
		this.width      = width;
		this.height     = height;
		this.filePath   = filePath;
		
		// Validation must run first so the defaults for title, size and type are in place before
		// rendering.
		checkParameter();
		produceChart();	 
	}
   

/**
 * 构造方法   
 * @param response 返回response对象
 * @param chartType 统计图形类型
 */
public DelChart(
		HttpServletResponse response, 
		Collection dataColl,
		String xAxes,
		String[] yenAxes,
		String[] ycnAxes,
		String title,
		boolean isDispValue,
		boolean isVertical,
		String chartType,
		int width, 
		int height  
		) throws Exception
	{
		this.response   = response;
		this.dataColl   = dataColl;
		this.xAxes      = xAxes;
		this.yenAxes    = yenAxes;
		this.ycnAxes    = ycnAxes;
		this.title      = title;
		this.isDispValue  = isDispValue;
		this.isVertical = isVertical;
		
		this.chartType  = chartType;
		this.width      = width;
		this.height     = height;
		
		checkParameter();
		produceChart();	 
}
   
    
  /**
   * 检查接口的合法性 
   * @throws Exception
   */
  private void checkParameter()
      throws Exception
  {
      // A blank title, a width or height of zero or less, or an unknown type are replaced with
      // defaults rather than rejected.
      if ( title == null || title.equals("") ) {
          title = "图形标题";
      } 
      if ( width <= 0 ) {
          width = 800;  
      }      
      if ( height <= 0 ) {
          height = 500;
      }
      // This is a substring test on ",bar,pie,line,", so a value such as "ie" passes and then
      // falls to the bar branch, because it equals neither "line" nor "pie".
      if ( chartType == null || ",bar,pie,line,".indexOf(chartType) == -1 ) {
          chartType = "bar";
      }
      // 检查X轴 
      if ( xAxes==null || xAxes.equals("")) {
          throw ( new Exception("X轴设置不正确，其值不能为空.") );
      }
      // 检查Y轴
      if ( yenAxes==null || yenAxes.length <=0 ) {
          throw ( new Exception("Y轴英文设置不正确，其值不能为空.") );
      }
      // Chinese labels may be null, but if given they need one per English key.
      if ( ycnAxes!=null && ycnAxes.length != yenAxes.length ) {
          throw ( new Exception("Y轴中文与英文设置不同步.") );
      }
  
  }
  
  
    
  /**
   * Each call appends another suffix to yenAxes, so calling it again after the constructor turns
   * "qty|数量" into "qty|数量|数量".
   */
  public void produceChart() throws Exception
  {
      // 英文 + 中文
      if ( ycnAxes != null && ycnAxes.length > 0 ) {
          // Example: yenAxes {"qty"} with ycnAxes {"数量"} gives "qty|数量"; with no Chinese labels it
          // gives "qty|qty".
          for (int i=0; i<yenAxes.length; i++ ) {
              yenAxes[i] += "|" + ycnAxes[i];
          }
      } else {
          for (int i=0; i<yenAxes.length; i++ ) {
              yenAxes[i] += "|" + yenAxes[i];
          }
      }
      // 创建
      try {     
          // 设置类型 
          response.setContentType("image/jpeg");
          if ( chartType.equals("line") ) {
              DelLineChart linechart 
              	= new DelLineChart(isDispValue, isVertical, title, xAxes, yenAxes, dataColl);   
              jfreechart = linechart.getJFreeChart();
          } else if (chartType.equals("pie") ) {
              DelPieChart  piechart 
              	= new DelPieChart(isDispValue,isVertical,title,xAxes,yenAxes, dataColl);
              jfreechart = piechart.getJFreeChart();
          } else { 
              DelBarChart  barchart 
              	= new DelBarChart(isDispValue,isVertical,title,xAxes,yenAxes, dataColl);
              jfreechart = barchart.getJFreeChart();     
          }
          // The file copy is written before the response stream, so a failed save skips the
          // response write as well.
          if ( filePath != null ) {
              ChartUtilities.saveChartAsJPEG(new File(filePath), jfreechart, width, height );
          } 
          ChartUtilities.writeChartAsJPEG(response.getOutputStream(), jfreechart, width, height);
      } catch (Exception ex) {  
          ex.printStackTrace();
      }      
  }
    
    
    
  // 清除数据
  @Override
public void finalize()
    {  
      // Drops the references to the response, data and chart when the object is finalized.
      this.response = null;
      this.title    = null;
      this.xAxes    = null;
      this.yenAxes=null;
      this.ycnAxes=null;
      this.dataColl = null;
      this.chartType = null;
      this.jfreechart = null;
  }
}
