/*
 * Preloads advertising media. After init registers for background notifications, each move of the
 * app to the background requests a preload list (a JSON PreLoadBean). On Wi-Fi it then fetches
 * every listed image through HttpManager and streams every listed video to a file named by the MD5
 * hex of its URL under the "adVideo" cache directory. Download progress for each video is kept in
 * a small SQLite table keyed by URL, so an interrupted download can resume with a Range header and
 * a video counts as cached only when progress equals its known size. The instance, context and
 * database helper are static and shared, and init must run before any other method because context
 * and downloadDBHelper are only assigned there.
 */
package cn.com.pc.framwork.utils.app.preload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.module.http.SessionManager;
import cn.com.pc.framwork.utils.network.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预加载相关管理类
 */
public class PreLoadManager implements SessionManager.OnAppRunInBackgroundListener
{
	/**
	 * Shared instance, created on the first call to getInstants.
	 */
	private static PreLoadManager instants;
	
	private static final String PRELOAD_URL="https://preload.example/s/ad/preload.xsp";
	
	private static Context context;
	private static DownloadDBHelper downloadDBHelper;
	/**
	 * Set by the first init-time request so later init calls do not send it again; background
	 * requests ignore it.
	 */
	private static boolean hasInit=false;
	/**
	 * When non-empty, replaces the built preload URL, including its app query, for every request.
	 */
	private static String customUrl;

	private void PreLoadManager() {}
	
	public static PreLoadManager getInstants()
	{
		if(null== instants)
			instants = new PreLoadManager();
		return instants;
	}
	
	/**
	 * 激活预加载功能
	 * @param context
	 */
	public void init(Context context,String customUrl)
	{
		// Assigns the static field, so the value persists for all later requests, including
		// background ones.
		this.customUrl=customUrl;
		init(context);
	}
	
	/**
	 * 激活预加载功能
	 * @param context
	 */
	public void init(Context context)
	{
		this.context=context;
		this.downloadDBHelper=new DownloadDBHelper(context);
        /**
         * 注册背景监听器
         */
		SessionManager.addOnAppRunInBackgroundListenerList(this);
        // The init request is flagged isInit, which sends it to the network but skips the
        // downloads in doInBackground; media is fetched only on background requests.
        getPreloadData(true);
	}

    @Override
    public void onAppRunInBackground(boolean isAppRunInBackground)
    {
        // Only the move to background triggers a fetch; returning to the foreground does nothing.
        if(isAppRunInBackground)
            getPreloadData(false);
    }

    /**
     * 从服务器获取下发的预加载数据
     */
	private void getPreloadData(final boolean isInit)
	{
        // The app identifier is looked up under three casings of the header name, since map
        // lookups are case-sensitive; if all are empty the query becomes "app=" with no value.
        String app=HttpManager.getPartHeaders().get("APP");
        if(TextUtils.isEmpty(app))
             app=HttpManager.getPartHeaders().get("App");
        if(TextUtils.isEmpty(app))
             app=HttpManager.getPartHeaders().get("app");
        String url=PRELOAD_URL+"?app="+(TextUtils.isEmpty(app)?"":app);
		// Init requests go out only once per process, guarded by hasInit, while every non-init
		// call sends a request.
		if(!hasInit||!isInit)
		{
			if(isInit)
				hasInit=true;
			// Init requests force the network; background ones ask for FORCE_CACHE.
			HttpManager.getInstance().asyncRequest(TextUtils.isEmpty(customUrl)? url :customUrl, new RequestCallBackHandler()
			{
				@Override
				public void onFailure(int i, Exception e)
				{

				}

				@Override
				public Object doInBackground(HttpManager.PCResponse response)
				{
                    // Downloads happen only for non-init requests and only while Wi-Fi is
                    // available; the body is parsed only for HTTP 200 with a non-null response,
                    // and every other case returns null without work.
                    if(NetworkUtils.isWifiAvailable(context)&&!isInit)
                    {
                        if(null!=response)
                        {
                            if(200==response.getCode())
                            {
                                if(null!=response.getResponse())
                                {
                                    PreLoadBean preLoadBean=new Gson().fromJson(response.getResponse(),PreLoadBean.class);
                                    if(null!=preLoadBean)
                                    {
                                        if(null!=preLoadBean.getImages())
                                        {
                                            // Each image and video URL is handled in its own try
                                            // block, so one failure skips only that item.
                                            for(PreLoadBean.ImagesBean imagesBean:preLoadBean.getImages())
                                            {
                                                if(null!=imagesBean.getAd())
                                                {
                                                    for(String image:imagesBean.getAd())
                                                    {
                                                        try
                                                        {
                                                            // The body is fetched and read but not kept; only
                                                            // the fetch itself matters here.
                                                            HttpManager.PCResponse imageResponse=HttpManager.getInstance().syncRequest(image,HttpManager.RequestType.NETWORK_FIRST,null);
                                                            imageResponse.getResponse();
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if(null!=preLoadBean.getVideos())
                                        {
                                            for(PreLoadBean.VideosBean videosBean:preLoadBean.getVideos())
                                            {
                                                if(null!=videosBean.getAd())
                                                {
                                                    for(String video:videosBean.getAd())
                                                    {
                                                        try
                                                        {
                                                            // Videos are downloaded one at a time, each
                                                            // finishing or failing before the next URL is tried.
                                                            getVideo(video);
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
					return null;
				}

				@Override
				public void onResponse(Object o, HttpManager.PCResponse response)
				{

                }
			},isInit? HttpManager.RequestType.FORCE_NETWORK:HttpManager.RequestType.FORCE_CACHE,"getPreloadData");
		}
	}

    /**
     * 验证是否存在广告视频
     * @param url 视频的唯一标识码，此处为视频的网络地址
     * @return 只有文件下载完成时才返回true
     */
	public boolean hasADVideoCache(String url)
	{
		boolean hasExists=false;
		DownLoadBean downLoadBean=null;
		// Reads the whole table and picks this URL's row; a video counts as cached only when its
		// size is known (above zero) and progress has reached it, so a partial download returns
		// false.
		downLoadBean=downloadDBHelper.getAllLog().get(url);
		if(null!=downLoadBean
		&&downLoadBean.getSize()>0
		&&downLoadBean.getProgress()==downLoadBean.getSize())
			hasExists=true;
		return hasExists;
	}

    /**
     * 验证是否存在广告图片
     * @param url 图片的唯一标识码，此处为图片的网络地址
     * @return 存在缓存时返回true，检查失败时返回false
     */
	public boolean hasADImageCache(String url)
	{
		boolean hasExists=false;
		try
		{
			// Returns false both when no cache entry exists and when the lookup throws
			// IOException.
			hasExists=HttpManager.getInstance().hasCache(url);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return hasExists;
	}

    /**
     * 获取广告视频本地存储路径
     * @param url 视频的唯一标识码，此处为视频的网络地址
     * @return 广告视频本地存储路径
     */
	public String getADVideoLocalUrl(String url)
	{
		// Example: a half-downloaded video returns its URL unchanged, while a complete one returns
		// the cache directory plus the MD5 hex of the URL.
		String urlend=url;
		DownLoadBean downLoadBean=null;
		downLoadBean=downloadDBHelper.getAllLog().get(url);
		if(null!=downLoadBean
				&&downLoadBean.getSize()>0
				&&downLoadBean.getProgress()==downLoadBean.getSize())
        {
            // Must match the file naming used in getVideo, or a finished video would point to a
            // missing file.
            String md5Url= Util.md5Hex(url);
            String cachePath=HttpManager.getBitmapCachePath(context,"adVideo");
            urlend=cachePath+File.separatorChar+md5Url;
        }
		return urlend;
	}

    /**
     * 按资源网络地址缓存视频
     * @param url 资源的网络地址
     */
	private void getVideo(String url)
	{
		try
		{
			String md5Url= Util.md5Hex(url);
			try
			{
				String cachePath=HttpManager.getBitmapCachePath(context,"adVideo");
				File cache=new File(cachePath);
				if(null!=cache&&!cache.exists())
					cache.mkdirs();
                String filePath=cachePath+File.separatorChar+md5Url;
                File videoFile=new File(filePath);
                long startsPoint = 0 ;
                DownLoadBean downLoadBean=null;
                downLoadBean=downloadDBHelper.getAllLog().get(url);
                Map<String, String> header = new HashMap<String, String>() ;
                // Resumes only when both the file and a row with progress above zero exist; a row
                // whose progress equals its size means the video is complete and nothing is
                // fetched.
                if(videoFile.exists()&&downLoadBean!=null&&downLoadBean.getProgress()>0)
				{
					if(downLoadBean.getSize()==downLoadBean.getProgress())
					{
						return;
					}
					startsPoint= downLoadBean.getProgress() ;
                    // Example: stored progress 4000 gives the header "bytes=4000-", and writing
                    // then starts at offset 4000 of the file.
                    header.put("RANGE","bytes=" + startsPoint + "-");
                }
                else
				{
					// Otherwise starts from scratch: any stale file is removed and the row is
					// replaced with one holding size 0 and progress 0, since insert alone would
					// collide with the url primary key.
					if(videoFile.exists())
						videoFile.delete();
					downLoadBean=new DownLoadBean();
					downLoadBean.setUrl(url);
					downloadDBHelper.deleteLog(downLoadBean);
					downloadDBHelper.insertLog(downLoadBean);
                }
				HttpManager.PCResponse videoResponse = HttpManager.getInstance().syncRequestForInputStream(url, HttpManager.RequestMode.GET,url,header, null);
				InputStream in = videoResponse.getInputStream();
				RandomAccessFile randomAccessFile = null;
				FileChannel channelOut = null;
				List<String> length=videoResponse.getHeaders().get("Content-Length");
				// Tries the header name in two casings; if neither is present, length.get(0)
				// throws and the outer catch abandons this download.
				if(null== length|| 0>= length.size())
                    length=videoResponse.getHeaders().get("content-length");
				long size = Long.valueOf(length.get(0));
                // Size is recorded only on the first attempt; on a ranged request Content-Length
                // normally covers just the remaining bytes, so overwriting would shrink the total
                // and break the progress-equals-size completeness test.
                if(downLoadBean.getSize()==0)
                    downLoadBean.setSize(size);
				try
				{
					randomAccessFile = new RandomAccessFile(videoFile, "rwd");
					channelOut = randomAccessFile.getChannel();
					// Maps size bytes starting at startsPoint, growing the file as needed; on a
					// resume the remaining bytes land right after those already saved.
					MappedByteBuffer mappedBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE, startsPoint, size);
					// Progress is written to the table after each read of up to 1 MiB, so the
					// stored value never runs ahead of what was put into the mapped buffer.
					byte[] buffer = new byte[1024 * 1024];
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						mappedBuffer.put(buffer, 0, len);
						startsPoint+=len;
						downLoadBean.setProgress(startsPoint);
						downloadDBHelper.updateLog(downLoadBean);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs even after a failed copy; the row keeps the last saved progress, so a
					// later call can resume from there.
					try
					{
                        in.close();

                        if (channelOut != null)
                        {
                            channelOut.close();
                        }

                        if (randomAccessFile != null)
                        {
                            randomAccessFile.close();
                        }
                    } catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable t)
		{
            throw t;
        }
	}

    /**
     * 按资源网络地址缓存地址清除指定视频
     * @param url 资源的网络地址
     * @return 视频文件删除成功时返回true
     */
	public boolean clearADVideo(String url)
	{
        boolean cleared=false;
        try
        {
            String md5Url= Util.md5Hex(url);
            String cachePath=HttpManager.getBitmapCachePath(context,"adVideo");
            File cache=new File(cachePath);
            // With no cache directory there is nothing to delete and false is returned.
            if(null!=cache&&!cache.exists())
                return false;
            String filePath=cachePath+File.separatorChar+md5Url;
			File videoFile=new File(filePath);
			// The database row is removed only when the file exists; the result reflects the file
			// deletion alone.
			if(videoFile.exists())
			{
				downloadDBHelper.deleteLog(url);
				cleared=videoFile.delete();
            }
        }
        catch (Exception e)
        {
        }
        return cleared;
	}

    /**
     * 清除所有已缓存视频
     * @return 缓存目录删除成功时返回true
     */
	public boolean clearAllADVideo()
	{
		boolean isSuccess=false;
		try
		{
            String cachePath=HttpManager.getBitmapCachePath(context,"adVideo");
            File cache=new File(cachePath);
            if(null!=cache&&cache.exists())
			{
				// Rows are cleared first, then each file in the directory, then the directory
				// itself; the result comes only from the directory delete, which fails if any file
				// remained.
				downloadDBHelper.deleteAllLog();
				File[] files=cache.listFiles();
				if(null!=files)
					for(File file:files)
						file.delete();
				isSuccess=cache.delete();
			}
		}
		catch (Exception e)
		{
		}
		return isSuccess;
	}

    /**
     * 获取所有已缓存视频
     * @return 出错时返回null
     */
	public Map<String,DownLoadBean> getAllADVideos()
	{
		Map<String,DownLoadBean> fileMap=null;
        try
		{
			// Every row gets a File at its expected path whether or not the file exists or is
			// complete; comparing progress with size tells which are finished.
			Map<String,DownLoadBean> downLoadBeanMap=downloadDBHelper.getAllLog();
            fileMap=new HashMap<>();
            String cachePath=HttpManager.getBitmapCachePath(context,"adVideo");
            for(String key:downLoadBeanMap.keySet())
            {
            	DownLoadBean downLoadBean=downLoadBeanMap.get(key);
				String md5Url= Util.md5Hex(key);
				String filePath=cachePath+File.separatorChar+md5Url;
				File videoFile=new File(filePath);
				downLoadBean.setFile(videoFile);
                fileMap.put(key,downLoadBean);
            }
        }
		catch (Exception e)
		{
			// Any failure discards the partly built map and returns null rather than an empty map.
			fileMap=null;
		}
		return fileMap;
	}

    /**
     * 广告文件的数据Bean
     */
	public static class DownLoadBean
	{
		/**
		 * Network address of the video, used as the table key.
		 */
		private String url;
		/**
		 * Byte counts; a download is complete when both are equal and size is above zero.
		 */
		private long size,progress;
		/**
		 * Not stored in the database; set only by getAllADVideos.
		 */
		private File file;

		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public long getSize()
		{
			return size;
		}

		public void setSize(long size)
		{
			this.size = size;
		}

		public long getProgress()
		{
			return progress;
		}

		public void setProgress(long progress)
		{
			this.progress = progress;
		}

		public File getFile()
		{
			return file;
		}

		public void setFile(File file)
		{
			this.file = file;
		}

		@Override
		public String toString()
		{
			// Leaves out the file field.
			return "DownLoadBean{" +
					"url='" + url + '\'' +
					", size=" + size +
					", progress=" + progress +
					'}';
		}
	}

    /**
     * 管理广告文件缓存信息的数据库
     */
    static class DownloadDBHelper extends SQLiteOpenHelper
    {
        /**
         * Raising this triggers onUpgrade, which only empties the table and keeps its schema.
         */
        public static final int VERSION = 2;
        public static final String DATABASE_NAME = "DownloadDB.db";
        public static final String TABLE_NAME = "advideo";

        public DownloadDBHelper(Context context)
        {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            String str_sql = "CREATE TABLE "
                    + TABLE_NAME
                    + "(url text primary key,size text,progress text );";
            db.execSQL(str_sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.delete(TABLE_NAME, null, null);
        }

        public void insertLog(DownLoadBean dataBean)
        {
            ContentValues cv = new ContentValues();
            cv.put("url", dataBean.getUrl());
            cv.put("size", dataBean.getSize());
            cv.put("progress", dataBean.getProgress());
            SQLiteDatabase db = getWritableDatabase();
            // Does not replace an existing row; getVideo deletes the row first so an existing url
            // does not block the insert.
            db.insert(TABLE_NAME, null, cv);
        }

        public void updateLog(DownLoadBean dataBean)
        {
            ContentValues cv = new ContentValues();
            cv.put("url", dataBean.getUrl());
            cv.put("size", dataBean.getSize());
            cv.put("progress", dataBean.getProgress());
            // Matches on url; if no row exists, nothing is written.
            getWritableDatabase().update(TABLE_NAME, cv, "url =? ",
                    new String[] {dataBean.getUrl()});
        }

        public void deleteLog(DownLoadBean dataBean)
        {
            getWritableDatabase().delete(TABLE_NAME,"url =? ",
                    new String[] {dataBean.getUrl()});
        }

        public void deleteLog(String url)
        {
            getWritableDatabase().delete(TABLE_NAME,"url =? ",
                    new String[] {url});
        }

        public void deleteAllLog()
        {
            getWritableDatabase().delete(TABLE_NAME,null,null);
        }

        /**
         * Loads every row on each call, even though the callers above use it for single-URL
         * lookups.
         */
        public Map<String,DownLoadBean> getAllLog()
        {
            Cursor c = null;
            Map<String,DownLoadBean> map = new HashMap<String, DownLoadBean>();
            try
            {
                c = getWritableDatabase().query(TABLE_NAME, null, null,
                        null, null, null, null);
                if (c != null)
                {
                    while (c.moveToNext())
                    {
                        DownLoadBean dataBean = new DownLoadBean();
                        dataBean.setUrl(c.getString(c.getColumnIndex("url")));
                        dataBean.setProgress(Long.valueOf(c.getString(c
                                .getColumnIndex("progress"))));
                        dataBean.setSize(Long.valueOf(c.getString(c
                                .getColumnIndex("size"))));
                        map.put(dataBean.getUrl(), dataBean);
                    }
                    c.close();
                }
            }
            catch (Exception e)
            {
            }
            return map;
        }

        public void deleteTable()
        {
            SQLiteDatabase db = getWritableDatabase();
            // Removes all rows but keeps the table, like deleteAllLog.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
