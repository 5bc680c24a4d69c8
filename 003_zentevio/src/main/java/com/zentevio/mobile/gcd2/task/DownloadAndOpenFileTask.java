/*
 * Downloads a file described by a JSON message and then opens it, showing a progress dialog while
 * it works. onPreExecute shows the dialog, and dismissing the dialog cancels the task.
 * doInBackground asks helpers for the download folder and the file's size, name and hash. It
 * builds a target path kept inside an app folder and skips the download when a local copy has the
 * same hash. For editable files it starts GcdFileObserverService on the file's folder before
 * opening the file. The outcome travels as a JSON object whose "status" (1, 2 or 3) onPostExecute
 * turns into a toast; an empty object means success.
 */
package com.zentevio.mobile.gcd2.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.service.GcdFileObserverService;
import com.zentevio.mobile.gcd2.util.BreakPointUploadAndDownloadUtil;
import com.zentevio.mobile.gcd2.util.ExtensionUtil;
import com.zentevio.mobile.gcd2.util.LocalOpenUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.util.hash.FileHashUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAndOpenFileTask extends AsyncTask<Void, Integer, JSONObject>
{
    private Context context = null;
    /**
     * Mutated in place: the caller's object gains keys such as breakPoint, status,
     * downloadDirectory, size, name, hash, fullPath and localHash, and is handed to the download
     * helper.
     */
    private JSONObject messageBody = null;
    
    private ProgressBar progressBar = null;
    private AlertDialog dialog = null;
    
    public DownloadAndOpenFileTask ( Context context, JSONObject messageBody )
    {
        this.context = context;
        this.messageBody = messageBody;
    }
    
    @Override
    protected void onPreExecute ()
    {
        // setContentView runs after show(), because AlertDialog installs its own content when
        // first shown; setting the layout earlier would be overwritten.
        dialog = new AlertDialog.Builder( new ContextThemeWrapper( context, R.style.AlertDialogCustom ) ).create();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from( context ).inflate( R.layout.l_common_progress, null );
        Window dialogWindow = dialog.getWindow();
        dialog.show();
        dialogWindow.setContentView( layout );
        // getDimension returns pixels as a float, and the cast to int drops the fraction.
        float myWidth = context.getResources().getDimension( R.dimen.uiConfirmWidth );
        dialogWindow.setLayout( (int) myWidth, LayoutParams.WRAP_CONTENT );
        
        progressBar = (ProgressBar) dialog.findViewById( R.id.commonProgressBar );
        progressBar.setProgress( 0 );
        
        // Every dismissal calls cancel(false), which does not interrupt the worker thread;
        // doInBackground notices the cancellation through isCancelled(). The dismissal in
        // onPostExecute comes after the work has finished, so there the cancel has no effect.
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener () 
        {
            @Override
            public void onDismiss ( DialogInterface dialog )
            {
                cancel( false );
            }

        } );
    }
    
    @Override
    protected void onProgressUpdate ( Integer ... values )
    {
        // values[0] is a percentage from 0 to 100, taken from download progress or the final 100.
        progressBar.setProgress( values[0] );
    }
    
    @Override
    protected JSONObject doInBackground ( Void ... params )
    {        
        // Stays empty on success; the status and description keys are added only on a failure.
        JSONObject result = new JSONObject ();
        JSONObject tempResult = new JSONObject ();
        String name = null;
        String hash = null;
        String localHash = null;
        boolean isGridFile = false ;
        String cloudName = null;
        
        try
        {
            String url = messageBody.getString ( "url" );
            
            // break point
            messageBody.put ( "breakPoint", 0 );
            // Resets the break point and status in messageBody before the same object is passed to
            // the download helper.
            messageBody.put ( "status", 0 );
                
            // download directory
            tempResult = BreakPointUploadAndDownloadUtil.getDownloadEnvironment ( null );
            messageBody.put ( "downloadDirectory", tempResult.getJSONObject ( "data" ).get ( "downloadDirectory" ));
    
            // file size, name & hash
            tempResult = BreakPointUploadAndDownloadUtil.getHeaderFields ( new JSONArray ().put ( 0, url ) );
            messageBody.put ( "size", tempResult.getJSONObject ( "data" ).get ( "size" ) );
            if ( tempResult.getJSONObject ( "data" ).has ( "name") )
            {
                name = tempResult.getJSONObject ( "data" ).getString ( "name" );
                // cloudName keeps the server's name even if name is replaced below for grid files;
                // the two are compared later to detect that case.
                cloudName = tempResult.getJSONObject ( "data" ).getString ( "name" );
                messageBody.put ( "name", name );
            }
            
            if ( tempResult.getJSONObject ( "data" ).has ( "hash" ) )
            {
                hash = tempResult.getJSONObject ( "data" ).getString ( "hash" );
                messageBody.put ( "hash", hash );
            }
            
            if ( ExtensionUtil.isGridExt ( ExtensionUtil.getExt( name )  ) )
            {
                // Grid files are stored under their hash, so a hash "h1" gives the local name
                // "h1.grid.xls".
                name = hash + ".grid.xls";
                messageBody.put ( "name", hash + ".grid.xls" );
                isGridFile = true;
            }

            
            // fullPath, i.e. filePath
            String fullPath ;
            // With a "key" the file goes one level deeper:
            // <downloadDirectory>/zentevio/<appId>/<key>/<name>; without one it sits directly
            // under the appId folder.
            if ( messageBody.has ( "key" ) )
            {
                // attachment
                fullPath = messageBody.get ( "downloadDirectory" ) + "/zentevio/" + messageBody.get ( "appId" ) + "/" + messageBody.get ( "key" ) + "/" +  name ;
                // Rejects names that resolve outside the folder. For example, name "../x.txt"
                // under ".../zentevio/7/k" resolves to ".../zentevio/7/x.txt", which does not
                // start with ".../zentevio/7/k/". The IOException then becomes status 3 in the
                // catch below.
                if ( !isInsideDirectory( messageBody.get ( "downloadDirectory" ) + "/zentevio/" + messageBody.get ( "appId" ) + "/" + messageBody.get ( "key" ), fullPath ) )
                {
                    throw new IOException( "invalid file name: " + name );
                }
                messageBody.put ( "fullPath", fullPath );
            }
            else
            {
                // tempFile
                fullPath = messageBody.get ( "downloadDirectory" ) + "/zentevio/" + messageBody.get ( "appId" ) + "/" +  name ;
                if ( !isInsideDirectory( messageBody.get ( "downloadDirectory" ) + "/zentevio/" + messageBody.get ( "appId" ), fullPath ) )
                {
                    throw new IOException( "invalid file name: " + name );
                }
                messageBody.put ( "fullPath", fullPath );
            }
            
            if ( isGridFile )
            {
                // Grid files are not hashed. The local hash is the part of the file name before
                // the first dot. Because the name was built from hash, an existing grid file whose
                // hash has no dot counts as up to date and is not downloaded again.
                File gridF = new File( fullPath );
                if ( gridF.exists() )
                {
                    // 从xxx.grid.xls文件名得到其hash值
                    final String name2 = name;
                    int position = name2.indexOf( "." );
                    if ( -1 != position )
                        localHash = name2.substring( 0, position );
                }
            }
            else
            {
                // If the helper returns no "hash", for example because the file is not there yet,
                // localHash stays null and the file is downloaded.
                tempResult = BreakPointUploadAndDownloadUtil.hash ( new JSONArray ().put ( 0, fullPath ) );
                if ( tempResult.getJSONObject ( "data" ).has ( "hash" ) )
                    localHash = tempResult.getJSONObject ( "data" ).getString ( "hash" );
            }
            
            //////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////
            // 加入localHash判断，是否需要从云端下载
            
            if ( ( localHash != null ) && ( hash != null ) && ( localHash.equals( hash ) ) )
            {
                // The local copy matches the server copy, so no download happens and no progress
                // is published before the final 100.
                messageBody.put( "localHash", localHash );
            }
            else
            {
                // break point download
                if ( isGridFile )
                {
                    // The grid URL is rebuilt from the id in the original URL. A status of 999
                    // from the helper becomes a JSONException, so the catch records status 3.
                    String toDownloadUrl = LocalOpenUtil.genUrlForGridFile( LocalOpenUtil.getIdFromUrl( url ), true );
                    JSONObject rep = LocalOpenUtil.breakPointDownloadAllOneTime( toDownloadUrl, fullPath, 3 );
                    
                    if ( 999 == rep.getInt( "status" ) )
                    {
                        throw new JSONException( "grid file download error" );
                    }
                }
                else
                {
                    // The alias is needed because result is reassigned further down, where it is
                    // set to null on cancellation, so the anonymous listener cannot capture result
                    // itself.
                    final JSONObject resultRef = result; 
                        
                    LocalOpenUtil.breakPointDownLoad ( messageBody, new OnFetchListener ()
                    {
                        @Override
                        public void ohterErr ( final int arg0, final Exception arg1 )
                        {
                            putDownloadFail( resultRef );
                        }
    
                        @Override
                        public void onFetch( int status, Object object )
                        {
                            try
                            {
                                if ( false == isCancelled() )
                                {  
                                    final Long breakPoint = ( (JSONObject) object ).getLong( "breakPoint" );
                                    final Long size = ( (JSONObject) object ).getLong( "size" );
                                    
                                    // Example: a breakPoint of 512 out of a size of 2048 gives
                                    // (512.0 / 2048) * 100 = 25.
                                    int percentage = (int) ( ( (double) breakPoint / size ) * 100 );
                                    
                                    publishProgress( percentage );
                                }
                                else
                                {
                                    // status: 4, user interrupt
                                    ( (JSONObject) object ).put ( "status", 4 );
                                }
                            }
                            catch ( final JSONException e )
                            {
                                Log.e( getLogTag(), "doInBackground() | LocalOpenUtil.breakPointDownload() | onFetch() | error: " + e.getMessage() );
                                
                                // The listener only records the failure in result. Execution
                                // continues after the download call, and the file is not
                                // opened once a status is recorded.
                                putDownloadFail( resultRef );
                            }
                        }
    
                        @Override
                        public void statusCodeErr ( final ZentevioRestapiRes arg0)
                        {
                            putDownloadFail( resultRef );
                        }
                        
                    } );
                }
            }
            
            // A cancelled task returns null. AsyncTask does not call onPostExecute for a cancelled
            // task, so the null never reaches the result.has checks there.
            if ( isCancelled() )
            {
                result = null;
            }
            else if ( result.has ( "status" ) )
            {
                // The download listener recorded a failure, so the file is not opened.
            }
            else
            {
                // The observer service starts only when the message carries both isEditable and
                // pid; otherwise the file is just opened.
                if( messageBody.has("isEditable") && messageBody.has("pid") )
                {
                    String directoryPath = "";
                    if (messageBody.has("key")) {
                        // Same folder as the parent of fullPath, so the service watches the folder
                        // that holds the file being opened.
                        directoryPath = messageBody.get("downloadDirectory") + "/zentevio/" + messageBody.get("appId")  + "/" + messageBody.get("key");
                    } else {
                        directoryPath = messageBody.get("downloadDirectory") + "/zentevio/" + messageBody.get("appId");
                    }
                    
                    // 可编辑文件,以及启动服务GcdFileObserverService
                    final String directoryPath2 = directoryPath;
                    final String name2 = name;
                    final String hash2 = hash;
                    final String cloudName2 = cloudName;
                    final Context context2 = context;
                    final Intent intent = new Intent ( context2, GcdFileObserverService.class );
                    
                    if( messageBody.has("appName") ) {
                        intent.putExtra( "appName", messageBody.get ( "appName" ).toString() );
                    }
                    if( messageBody.has("pid") ) {
                        intent.putExtra( "pid", messageBody.optLong ( "pid" ) );
                    }
                    
                    intent.putExtra ( "directoryPath", directoryPath2 );
                    intent.putExtra( "name", name2 );
                    intent.putExtra( "isEditable", messageBody.optBoolean("isEditable") );
                    // cloudName differs from name only after the grid renaming above. In that case
                    // the hash extra is the hash of the local file as it is now, and it is sent
                    // only if the file exists; otherwise the server hash is passed on.
                    if ( cloudName2 != null && !cloudName2.equals( name2 ) )
                    {
                        // 若不同，则说明name2代表的文件是gridFile
                        intent.putExtra( "cloudName", cloudName2 );
                        final String fullPath2 = (String)messageBody.get( "fullPath" );
                        final File tempFile = new File( fullPath2 );
                                
                        if ( tempFile.exists() )
                        {
                            // 为了与hash字段区分，这里用lHash
                            String lHash = FileHashUtil.hash( fullPath2 );
                            intent.putExtra( "hash", lHash );
                        }
                    }
                    else
                    {
                        if ( hash2 != null )
                        {
                            intent.putExtra( "hash", hash2 );
                        }
                    }
    
                    // The start command reaches GcdFileObserverService.onStartCommand, which
                    // replaces any observer started by an earlier task.
                    context.startService ( intent );
                }
                    
                // Fills the bar before opening, because the grid and already-local paths never
                // published progress.
                publishProgress ( 100 );
                
                final JSONObject tempMessage = LocalOpenUtil.openFile ( fullPath, context );
                // Any status from openFile other than 1 or 2 leaves result without a status, which
                // onPostExecute treats as success and shows no toast.
                if ( 1 == tempMessage.getInt ( "status" ) )
                {
                    result.put ( "status", 1 );
                    result.put ( "description", context.getString(R.string.gcd2_downloadAndOpenFileTask_no_opening_manner_found ) ); // 没找到打开方式
                }
                else if ( 2 == tempMessage.getInt ( "status" ) )
                {
                    result.put ( "status", 2 );
                    result.put ( "description", context.getString(R.string.gcd2_downloadAndOpenFileTask_no_file_found )  ); //没找到文件
                }
            }
        }
        catch ( Exception e )
        {
            // Reached by any failure in the try block: a missing "url", a path outside the folder,
            // a grid status of 999 or a helper error. Each is reported as status 3.
            Log.e( getLogTag(), "doInBackground() error: " + e.getMessage() );
    
            try
            {
                result.put ( "status", 3 );
                result.put ( "description", context.getString(R.string.gcd2_downloadAndOpenFileTask_download_fail ) ); // 文件下载失败
            }
            catch ( JSONException e1 )
            {
                Log.e( getLogTag(), "doInBackground() | put status or description into JSONObject error: " + e1.getMessage() );
            }
        }
        
        return result;
    }

    @Override
    protected void onPostExecute ( JSONObject result )
    {
        // Dismissing here also fires the dismiss listener, but the cancel it makes has no effect
        // because the background work has already finished.
        dialog.dismiss();
        
        try
        {
            // Only statuses 1, 2 and 3 produce a toast, each showing the stored description; an
            // empty result shows nothing.
            if ( result.has ( "status" ) && ( 1 == result.getInt ( "status" ) ) )
            {
                // 没找到打开方式
                Toast.makeText ( context, result.getString ( "description" ), Toast.LENGTH_SHORT ).show();
            }
            else if ( result.has ( "status" ) && ( 2 == result.getInt ( "status" ) ) )
            {
                // 没找到文件
                Toast.makeText ( context, result.getString ( "description" ), Toast.LENGTH_SHORT ).show();               
            }
            else if ( result.has ( "status" ) && ( 3 == result.getInt ( "status" ) ) )
            {
                // 文件下载失败
                Toast.makeText ( context, result.getString ( "description" ), Toast.LENGTH_SHORT ).show();                
            }
        }
        catch ( JSONException e )
        {
            Log.e( getLogTag(), ".onPostExecute(): get status or description from JSONObject error" );
        }
    }

    private void putDownloadFail ( JSONObject result )
    {
        try
        {
            // putOpt overwrites, so if the listener reports several failures, the result still
            // holds one status 3 and one description.
            result.putOpt ( "status", 3 );
            result.putOpt ( "description", context.getString(R.string.gcd2_downloadAndOpenFileTask_download_fail ) ); // 文件下载失败
        }
        catch ( final JSONException e )
        {
            Log.e( getLogTag(), "putDownloadFail() | put status or description into JSONObject error: " + e.getMessage() );
        }
    }

    private String getLogTag ()
    {
        return "DownloadAndOpenFileTask";
    }

    private static boolean isInsideDirectory ( String directory, String path ) throws IOException
    {
        // Canonical paths resolve "." and ".." and symbolic links, so the check compares where the
        // two paths really point.
        String base = new File( directory ).getCanonicalPath();
        String target = new File( path ).getCanonicalPath();
        // A separator is appended to the base so that a sibling folder does not pass. For example,
        // base "/a/b" becomes "/a/b/", and "/a/bc/f" is rejected. A base that already ends in a
        // separator, such as "/", is used as it is.
        return target.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
    }
}
