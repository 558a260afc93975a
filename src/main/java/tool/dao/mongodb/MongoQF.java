/*
 * Queries one MongoDB collection fetched from DBPool's shared database, without sort or paging.
 * find copies each field of the criteria into an exact-match filter. mfind turns each non-empty
 * string value into an anchored, case-insensitive prefix pattern. Both drain the cursor into a
 * list, and null criteria returns the whole collection.
 */
package tool.dao.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

import tool.dao.BizObject;
import tool.dao.DBPool;

/**
 * 用来查询MONGO DB 的工具类
 */
public class MongoQF
{

    private static Logger logger = Logger.getLogger(MongoQF.class);

    private String type;

    private DBCollection col;

    public MongoQF(String type)
    {
        this.type = type;
        // 确保连接池已初始化
        DBPool.getInstance();
        col = DBPool._db.getCollection(type);
    }

    /**
     * Reads the cursor to the end, so the whole result set is held in memory at once.
     */
    private List<DBObject> toList(DBCursor cur)
    {
        List<DBObject> v = new ArrayList<DBObject>();
        while (cur.hasNext())
        {
            v.add(cur.next());
        }
        return v;
    }

    public List<DBObject> findAll()
    {

        DBCursor cur = col.find();
        return toList(cur);
    }

    public DBObject findOne(String id)
    {

        DBObject param = new BasicDBObject();
        param.put("_id", new ObjectId(id));
        return col.findOne(param);
    }

    /**
     * Every field of dbobj becomes an equality condition; null dbobj returns all documents.
     */
    public List<DBObject> find(DBObject dbobj)
    {
        DBObject param = new BasicDBObject();
        if (dbobj != null)
        {
            Iterator i = dbobj.keySet().iterator();
            while (i.hasNext())
            {
                String key = i.next().toString();
                if (dbobj.containsField(key))
                    param.put(key, dbobj.get(key));
            }
            logger.info("param is " + param);
            System.out.println(param);
            DBCursor cur = col.find(param);
            return toList(cur);
        }
        else
        {
            DBCursor cur = col.find();
            return toList(cur);
        }
    }

    /**
     * Every field value must be a String or null, since it is cast without a check; null or empty
     * values add no condition.
     */
    public List<DBObject> mfind(DBObject dbobj)
    {
        DBObject param = new BasicDBObject();
        if (dbobj != null)
        {
            Iterator i = dbobj.keySet().iterator();
            while (i.hasNext())
            {
                String key = i.next().toString();
                if (dbobj.containsField(key))
                {
                    String keyWord = (String) dbobj.get(key);
                    if (keyWord != null && !keyWord.equals(""))
                    {
                        //^abc.*$,匹配以abc开头，不区分大小写
                        Pattern pattern = Pattern.compile("^" + Pattern.quote(keyWord) + ".*$", Pattern.CASE_INSENSITIVE);
                        param.put(key, pattern);
                    }
                }
            }
            logger.info("param is " + param);
            System.out.println(param);
            DBCursor cur = col.find(param);
            return toList(cur);
        }
        else
        {
            DBCursor cur = col.find();
            return toList(cur);
        }
    }

    public static void main(String[] args)
    {
        // Initializes the pool before the constructor reads its database handle.
        DBPool.init(null);
        DBObject erplog = new BizObject("erplog");
        MongoQF mqf = new MongoQF("logs");
        erplog.put("usemethod", "comments");
        System.out.print(erplog);
        List<DBObject> v = mqf.find(erplog);
        DBObject db = mqf.findOne("4e03f0473e04b69f6cc8c6b9");
        System.out.println(db);
        System.out.println(v.size());
        for (DBObject b : v)
        {
            System.out.println("find:" + b.get("_id"));
        }
    }
}
