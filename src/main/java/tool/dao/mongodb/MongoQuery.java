/*
 * Builds the filter, sort and paging for reads against a collection supplied by the caller, then
 * fills a PageVariable with the paging figures. findOne and find copy a BizObject's fields into a
 * filter, either as exact values or, when mohu is true, as case-insensitive prefix patterns. find
 * also turns the BizObject's order-by string into a sort document and applies skip and limit from
 * pv. toList then drains the cursor and derives the counts and page flags.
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

import tool.dao.BizObject;
import tool.dao.PageVariable;

public class MongoQuery
{

    private static Logger logger = Logger.getLogger(MongoQuery.class);

    DBCollection _col;

    public MongoQuery(DBCollection col)
    {
        _col = col;
    }

    /**
     * Turns an order-by string into a sort document. "a desc, b" gives {a: -1, b: 1}; only the
     * exact lowercase word desc selects descending. An empty or null string yields null, so no
     * sort is applied.
     */
    private DBObject createSort(BizObject dbobj)
    {
        String orderby = dbobj.getOrderBy();
        if (orderby == null || orderby.equals(""))
            return null;
        DBObject sort = new BasicDBObject();
        String[] os1 = orderby.split(",");
        for (String s : os1)
        {
            int order = 1;
            String[] os = s.trim().split(" ");
            if (os.length == 1)
                orderby = os[0];
            if (os.length == 2)
            {
                orderby = os[0];
                if (os[1].trim().equals("desc"))
                    order = -1;
            }
            logger.info(orderby + " " + order);
            sort.put(orderby, order);
        }
        return sort;
    }

    /**
     * With no usable fields the filter is empty and the collection's first document is returned.
     * With mohu true every value is cast to String, so a non-string value throws
     * ClassCastException here, whereas find skips such values.
     */
    public DBObject findOne(BizObject dbobj, boolean mohu)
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
                    if (mohu)
                    {
                        String keyWord = (String) dbobj.get(key);
                        if (keyWord != null && !keyWord.equals(""))
                        {
                            Pattern pattern = Pattern.compile("^" + Pattern.quote(keyWord) + ".*$", Pattern.CASE_INSENSITIVE);
                            param.put(key, pattern);
                        }
                    }
                    else
                        param.put(key, dbobj.get(key));
                }
            }
        }
        System.out.println(param);
        DBObject obj = _col.findOne(param);
        return obj;

    }

    public List<DBObject> find(BizObject dbobj, boolean mohu, PageVariable pv)
    {
        DBObject param = new BasicDBObject();
        DBObject sort = null;
        if (dbobj != null)
        {
            sort = createSort(dbobj);
            Iterator i = dbobj.keySet().iterator();
            while (i.hasNext())
            {
                String key = i.next().toString();
                if (dbobj.containsField(key))
                {
                    // Non-string values and empty strings are dropped under mohu, so they do not
                    // restrict the result.
                    if (mohu)
                    {
                        Object o = dbobj.get(key);
                        if (o instanceof String)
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
                    else
                        param.put(key, dbobj.get(key));
                }
            }
        }
        logger.info("param is " + param);
        logger.info("pv is " + pv);
        System.out.println(param);
        DBCursor cur = _col.find(param);
        if (sort != null)
        {
            cur = cur.sort(sort);
        }
        if (pv != null)
        {
            // Skips whole pages: getNpage 2 with getPagesize 15 skips 30 documents and returns at
            // most 15.
            cur = cur.skip(pv.getNpage() * pv.getPagesize()).limit(pv.getPagesize());
        }
        return toList(cur, pv);

    }

    private List<DBObject> toList(DBCursor cur, PageVariable pv)
    {
        List<DBObject> v = new ArrayList<DBObject>();

        if (cur != null)
        {
            while (cur.hasNext())
            {
                v.add(cur.next());
            }
        }
        PageVariable page = pv;
        if (page == null)
            return v;
        // The driver's count ignores skip and limit, so rowcount is the total number of matches,
        // not the page size.
        page.rowcount = cur.count();
        // A negative page becomes 0 and a negative page size becomes 100000. A page past the end
        // is pulled back: rowcount 40 with psize 15 and npage 5 gives 40 < 75, so npage becomes 40
        // / 15 = 2.
        if (page.npage < 0)
            page.npage = 0;
        if (page.getPsize() < 0)
            page.setPsize(100000);
        if (page.rowcount < page.npage * page.getPsize())
        {
            page.npage = page.rowcount / page.getPsize();
        }
        // Rounds up: rowcount 40 and psize 15 give totalpage 3. With npage 1 and 15 rows fetched,
        // startrecord is 16, endrecord is 30, and both hasPreviousPage and hasNextPage are true.
        page.totalpage = (page.rowcount + page.getPsize() - 1) / page.getPsize();
        page.startrecord = page.getPsize() * page.npage + 1;
        page.endrecord = page.getPsize() * page.npage + v.size();
        if (page.npage > 0)
            page.hasPreviousPage = true;
        else
            page.hasPreviousPage = false;
        if (page.npage < page.totalpage - 1)
            page.hasNextPage = true;
        else
            page.hasNextPage = false;
        return v;
    }

}
