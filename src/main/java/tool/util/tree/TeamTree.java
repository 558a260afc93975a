/*
 * Fills the folder tree with teams read from a database: a fixed root, then for each node its
 * child teams from the relation table, recursing until a team has none.
 */
package tool.util.tree;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import tool.dao.DBPool;

public class TeamTree extends AbstractFolderTree{

	public TreeItem prepareRoot() {
		// "TOP" is the parentid used for the first lookup.
		TreeItem root = new TreeItem("TOP","",true);
		root.setText("\u6240\u6709\u7ec4\u7ec7");
		return root;
	}

	/**
	 * Runs one query per node, so the relation data must contain no cycle for the recursion to
	 * end. Siblings follow Hashtable enumeration order, not query order.
	 */
	public void prepareTree(TreeItem node) {
		String teamid = node.getStringValue();
		Hashtable subs = lookupSubordinate(teamid);

		if (subs.size()>0){
			node.setToFolder();
			Enumeration e = subs.keys();
			while (e.hasMoreElements()){
				String newroot = (String)e.nextElement();
				// The link reuses this.url with the team id as the id parameter, for example
				// team.jsp?id=12.
				TreeItem subnode = new TreeItem(newroot,this.url+"?id="+newroot);
				subnode.setText((String)subs.get(newroot));
				prepareTree(subnode);
				node.addSubItem(subnode);
			}
		}else{
			node.setToNode();
		}
	}

	/**
	 * Maps childid to team name, and a repeated childid keeps the last name. After a failure the
	 * map holds the rows read before it, which makes the node a leaf if none were read.
	 */
	public Hashtable lookupSubordinate(String rootid) {
		String sql = 
			"select A.childid,B.teamname "
			+"from bow_teamrelation A,bow_team B "
			+" where A.parentid = ?"
			+" and A.childid = B.teamid";

		Hashtable subTeams = new Hashtable();
		try{
			Connection conn = DBPool.getInstance().getConnection();
			try{
				
				PreparedStatement pst = conn.prepareStatement(sql);
				pst.setString(1,rootid);
				ResultSet set = pst.executeQuery();
				while(set.next()){
					subTeams.put(set.getString(1),set.getString(2));
				}
			}catch(SQLException e){
				System.out.println("Error when getting sub teams for "+rootid);
			}finally{
				if (conn!=null){
					conn.close();
				}
			}
		}catch(SQLException e){
			System.out.println("Error here: "+e);
		}catch(Throwable e){
			// any other failure yields whatever was collected so far
		}
		return subTeams;
	}
}
