/*
 * Runs a background service that watches one folder for the file named in its latest start command
 * and asks for that file to be uploaded once it is closed. Each start command stops any earlier
 * observer, copies the intent extras into fields, makes sure the folder exists and attaches a new
 * observer to it. The observer reads those fields directly and sends a broadcast built from them.
 * Fields are written in onStartCommand and read in onEvent, which FileObserver calls on its own
 * thread.
 */
package com.zentevio.mobile.gcd2.service;

import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import com.zentevio.mobileapp.framework.BaseService;

import java.io.File;

/**
 * Watches one download folder and broadcasts an upload request the first time the watched file is
 * closed after each start command. Only one observer is active: a new start command stops the
 * previous one before replacing it.
 */
public class GcdFileObserverService extends BaseService
{
  /**
   * A non-static inner class, so onEvent can read the service's fields and call the service's
   * sendBroadcast.
   */
  public class GcdFileObserver extends FileObserver
  {
    public GcdFileObserver(final String path) 
    {
        // The path given here is the folder, so the path argument of each event is a file name
        // relative to that folder.
        super(path, FileObserver.ALL_EVENTS);  // 设置要监听的路径和监听的事件(这里设置监听所有事件)
    }

    @Override
    public void onEvent(final int event, final String path) 
    {
      final int masked = event & FileObserver.ALL_EVENTS;  // 去除event中关于flag的标志位，只留下与事件监听相关的信息
      
      switch ( masked )
      {
        case FileObserver.CREATE :
        {
          // Creation is only logged; an upload request waits until the file is closed.
          Log.i( "GcdFileObserver", "CREATE: " + path  );
          
          break;
        }  
        case FileObserver.CLOSE_WRITE :
        {
          // 完成对文件的写入操作，即触发文件上传
          Log.i( "GcdFileObserver", "CLOSE_WRITE: " + path  );
          
          final String fileName = name;
          
          // The relative event path is compared with the bare file name from the start command, so
          // events on other files in the same folder are ignored.
          if ( path.equals( fileName ) )
          {
            // isModified is only reset by a new start command, so each watched file sends at most
            // one broadcast, whichever close event comes first.
            if ( isModified == false )
            {
              isModified = true;
              
              // 触发文件修改
              final Intent aIntent = new Intent( "com.zentevio.mobile.fileUploadBCast" );
              // Joins the watched folder and the file name into the absolute path that the
              // broadcast receiver gets.
              aIntent.putExtra( "filePath", directory + File.separator + fileName );
              
              if ( pid != null )
                aIntent.putExtra( "pid", pid );
              
              if ( appName != null )
                aIntent.putExtra( "appName", appName );
              
              if ( hash != null )
                aIntent.putExtra( "hash", hash );
              
              aIntent.putExtra( "isEditable", isEditable );
                
              if ( cloudName != null ) // 还原成cloudName，方便上传
                aIntent.putExtra( "cloudName", cloudName );
              
              aIntent.putExtra( "state", STATE_WAIT_UPLOAD );
              sendBroadcast( aIntent );
            }
          }
          break;
        }
        // Builds the same broadcast as CLOSE_WRITE, so a file that was opened and closed without
        // writing also produces an upload request.
        case FileObserver.CLOSE_NOWRITE :
        {
          if ( path.equals( name ) )
          {
            if ( isModified == false )
            {
              isModified = true;
              
              // 触发文件修改
              final Intent aIntent = new Intent( "com.zentevio.mobile.fileUploadBCast" );
              aIntent.putExtra( "filePath", directory + File.separator + name );
            
              if ( pid != null )
                aIntent.putExtra( "pid", pid );
              
              if ( appName != null )
                aIntent.putExtra( "appName", appName );
              
              if ( hash != null )
                aIntent.putExtra( "hash", hash );
              
              aIntent.putExtra( "isEditable", isEditable );
              
              if ( cloudName != null )
                aIntent.putExtra( "cloudName", cloudName );
             
              aIntent.putExtra( "state", STATE_WAIT_UPLOAD );
              sendBroadcast( aIntent );
            }
          }
          
          break;
        }
        default : break;
      }
      
    }

  }
  

  /**
   * Values sent in the "state" extra of the upload broadcast; this class only ever sends
   * STATE_WAIT_UPLOAD.
   */
  public static final int STATE_CANCEL = 0;
  public static final int STATE_WAIT_UPLOAD = 1;
  public static final int STATE_DONE = 2;
  
  private String directory;
  private GcdFileObserver fileObserver;
  private String cloudName = null;
  /**
   * Bare file name inside directory, matched against the relative paths reported by the observer.
   */
  private String name; // 这个name相当于hash和cloudName中的一个
  private String hash = null;
  private boolean isEditable = false;
  private Long pid;
  private String appName;
  /**
   * Shared between the start command, which clears it, and the observer thread, which sets it
   * before sending the one allowed broadcast.
   */
  private boolean isModified = false;
  
  
  @Override
  public IBinder onBind(Intent intent) 
  {
    // Returning null means the service cannot be bound and is driven only through start commands.
    return null;
  }
    
  @Override
  public void onCreate() 
  {
      super.onCreate();
  }
  
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId ) 
  {    
    // remove pre
    if ( fileObserver != null )
      fileObserver.stopWatching();
    
    // Clearing the flag lets the newly watched file send its own broadcast even if the previous
    // file already sent one.
    isModified = false;
    directory = intent.getStringExtra( "directoryPath" );
    // getLongExtra gives -1 when the intent has no "pid" extra.
    pid = intent.getLongExtra( "pid", -1 );
    appName = intent.getStringExtra( "appName" );
    name = intent.getStringExtra( "name" );
    final String aCloudName = intent.getStringExtra( "cloudName" );
    cloudName = aCloudName;
    hash = intent.getStringExtra( "hash" );
    isEditable = intent.getBooleanExtra( "isEditable", false );
          
    final File aDir = new File( directory );
    // Missing folders, including parents, are created before the observer is built, so the
    // observer has a directory to attach to.
    if (!aDir.exists() || !aDir.isDirectory() )
    {
      aDir.mkdirs();
    }
    
    fileObserver = new GcdFileObserver( aDir.getAbsolutePath() );
    fileObserver.startWatching();

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() 
  { 
    // Stopping the observer here keeps close events from producing broadcasts after the service is
    // destroyed.
    if ( fileObserver != null )
      fileObserver.stopWatching();
    
    super.onDestroy();
  }
  
}
