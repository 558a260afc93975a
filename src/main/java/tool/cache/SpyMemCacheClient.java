/*
 * Wraps a memcached server list behind CacheClient, opening a fresh binary-protocol
 * MemcachedClient for every call and shutting it down in finally, so no connection is shared
 * between calls or instances. Every key passes through encodeKey before it reaches the server.
 * getList and putList prefix keys with a per-table version read by getVersion, and removeList
 * bumps that version. This drops all lists of a table at once without deleting them: old entries
 * simply stop being read and expire after the hour that put gives them.
 */
package tool.cache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.BinaryConnectionFactory;
import net.spy.memcached.MemcachedClient;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;

public class SpyMemCacheClient implements CacheClient {
	
	static Logger logger = Logger.getLogger("A5");
	static final String trueip = "172.16.250.3:11211 172.16.250.4:11211";
	static final String testip = "172.16.250.2:11211";
	/**
	 * Server list in the space-separated host:port form that AddrUtil.getAddresses parses; it is
	 * also mixed into every encoded key.
	 */
	String cacheip = testip;
	
	static HashMap cacheMap = new HashMap();
	
	/**
	 * Both branches store the given list unchanged, whatever the server name.
	 */
	public SpyMemCacheClient(String ip) {
		if(ActionHandler.SERVERNAME.equals("erp")){
		cacheip = ip;
		}else{
			cacheip = ip; // memip 设置，缺省即 testip
		}
	}
	
	/**
	 * Picks between the two built-in server lists: the two-node list when ActionHandler.SERVERNAME
	 * is "erp", the single-node list otherwise.
	 */
	public SpyMemCacheClient() {
		if(ActionHandler.SERVERNAME.equals("erp")){
			cacheip = trueip;
			}else{
				cacheip = testip;
			}
	}

	/**
	 * Returns the cached object, or null on a miss, on any caught failure, or when the server does
	 * not answer within 300 ms.
	 */
	public Object get(String key) {	
		Object myObj = null;
		MemcachedClient memClient = null;
		Future<Object> f = null;
		try {
			memClient = new MemcachedClient(new BinaryConnectionFactory(),
					AddrUtil.getAddresses(cacheip));

				f = memClient.asyncGet(encodeKey(key));
				myObj = (java.lang.Object) f.get(300, TimeUnit.MILLISECONDS);
			} catch (java.util.concurrent.TimeoutException e) {	
				// f is non-null here because only f.get can time out.
				System.out.println("canceled");
				f.cancel(false);
			} catch (InterruptedException e) {	
				e.printStackTrace();
			} catch (ExecutionException e) {	
				e.printStackTrace();
			} catch (IOException e) {	
				e.printStackTrace();
			} finally {	
				if (memClient != null) {	
					memClient.shutdown(3, TimeUnit.SECONDS); // let the queued operation go out first
				}
			}
                return myObj;
			
		}
	
	// The version of a table's lists is stored under "<table>:" and bumped by removeList
	private String getVersion(String key){
		// ver stays empty when the key is empty or holds only colons, so the key is then used
		// without a prefix.
		String ver = "";
		StringTokenizer token = new StringTokenizer(key, ":");
		if(token.countTokens()>0){
			// The table name is the text before the first colon, or the whole key if it has none;
			// e.g. "user:list:5" reads the counter under "user:".
			String tname = token.nextToken();
			String v =  this.get(tname+":")+"";
			System.out.println(tname+" ver is "+v+" "+encodeKey(tname+":"));
			if(v!=null){
				ver = v;
			}
		}
		return ver;
	}
	
	public Object getList(String key) {
		Object ret = null;
		String ver = this.getVersion(key);
		// With counter 3, "user:list:5" is looked up as "3user:list:5" and then encoded; once
		// removeList makes it 4, the old entry is no longer reached.
		ret = this.get(ver+key);
		return ret;
	}
	
	/**
	 * Stores the value for 3600 seconds; set is asynchronous, so the write relies on the shutdown
	 * grace period in finally.
	 */
	public void put(String key, Object value) {
		MemcachedClient memClient = null;
		try {
			memClient = new MemcachedClient(new BinaryConnectionFactory(),
					AddrUtil.getAddresses(cacheip));
		
		memClient.set(encodeKey(key), 3600, value);
		} catch (IOException e) {	
		e.printStackTrace();
		} finally {	
		if (memClient != null) {	
		memClient.shutdown(3, TimeUnit.SECONDS); // let the queued operation go out first
		}
		}
	}
	
	/**
	 * Must use the same key as the matching getList so both compute the same version prefix.
	 */
	public void putList(String key, Object value) {
		String ver = this.getVersion(key); 
		this.put(ver+key, value);
	}

	/**
	 * Nothing to release, since each operation closes its own connection.
	 */
	public void shutdown() {
	}

	public void remove(String key) {
		MemcachedClient memClient = null;
		try {
			memClient = new MemcachedClient(new BinaryConnectionFactory(),
					AddrUtil.getAddresses(cacheip));
		
		memClient.delete(encodeKey(key));
		} catch (IOException e) {	
		e.printStackTrace();
		} finally {	
		if (memClient != null) {	
		memClient.shutdown(3, TimeUnit.SECONDS); // let the queued operation go out first
		}
		}
	}

	/**
	 * Invalidates every list of the table by incrementing the counter that getVersion reads.
	 */
	public void removeList(String tname) {
		MemcachedClient memClient = null;
		try {
			memClient = new MemcachedClient(new BinaryConnectionFactory(),
					AddrUtil.getAddresses(cacheip));
			long x = memClient.incr(encodeKey(tname+":"), 1);
			System.out.println(tname+" x is "+x+" "+encodeKey(tname+":"));
			// spymemcached's incr returns -1 when the key does not exist, so the counter is
			// created as "0" with no expiry (0), and the next call moves it to 1.
			if((int)x==-1){
				memClient.set(encodeKey(tname+":"), 0, "0");
				System.out.println(tname+" set x is "+0+" "+encodeKey(tname+":"));
			}
		} catch (IOException e) {	
		e.printStackTrace();
		} finally {	
		if (memClient != null) {	
		memClient.shutdown(3, TimeUnit.SECONDS); // let the queued operation go out first
		}
		}
	}

	public void clear() {
		MemcachedClient memClient = null;
		try {
			memClient = new MemcachedClient(new BinaryConnectionFactory(),
					AddrUtil.getAddresses(cacheip));
		
		memClient.flush();
		} catch (IOException e) {	
		e.printStackTrace();
		} finally {	
		if (memClient != null) {	
		memClient.shutdown(3, TimeUnit.SECONDS); // let the queued operation go out first
		}
		}
	}
	
	/**
	 * Hashes the key text together with cacheip into a 32-bit int and returns it in decimal, so
	 * the same key on different server lists is stored under different names; two distinct keys
	 * can share a hash and thus one cache entry.
	 */
	private String encodeKey(Object key){
		 int hashCode = new HashCodeBuilder(-167198555, -754611037)
         .append(String.valueOf(key)).append(cacheip).toHashCode();
		 return String.valueOf(hashCode);
	}


	public Map getStats() {
		Map ret = null;
		MemcachedClient memClient = null;
		try {
			memClient = new MemcachedClient(new BinaryConnectionFactory(),
					AddrUtil.getAddresses(cacheip));
		
			// Only the first server's statistics are returned, even when cacheip lists several.
			ret = (java.util.Map) memClient.getStats().get(AddrUtil.getAddresses(cacheip).get(0));
		} catch (IOException e) {	
		e.printStackTrace();
		} finally {	
		if (memClient != null) {	
		memClient.shutdown(3, TimeUnit.SECONDS); // let the queued operation go out first
		}
		}
		return ret;
	}
	
	public String getStatusString() {
		return null;
	}


	
	/**
	 * Manual check against one node: creates "abc:" at 0, increments it four times printing each
	 * result, then reads back a value with a one-second wait.
	 */
	public static void main(String args[]){
         
       try {
		MemcachedClient c=new MemcachedClient(new BinaryConnectionFactory(),
       AddrUtil.getAddresses("172.16.250.3:11211"));
 
 // Store a value (async) for one hour
 c.set("someKey:1", 3600, "aaaaaaaaa");
 c.set("abc:", 3600, 0);
 long x = c.incr("abc:", 1);
 System.out.println(x);
 x = c.incr("abc:", 1);
 System.out.println(x);
 x = c.incr("abc:", 1);
 System.out.println(x);
 x = c.incr("abc:", 1);
 System.out.println(x);
 // Retrieve a value, waiting up to one second
 Object myObj=null;
 Future<Object> f=c.asyncGet("someKey:1");
 try {
     myObj = f.get(1, TimeUnit.SECONDS);
     System.out.println("myObj is "+myObj);
 } catch (TimeoutException e) {
     System.out.println("canceled");
     f.cancel(false);
 } catch (InterruptedException e) {
     e.printStackTrace();
 } catch (ExecutionException e) {
     e.printStackTrace();
 }
 c.shutdown();
 
       } catch (IOException e1) {
	e1.printStackTrace();
}
}
	
    

}
