/*
 * Checks a server for a newer app version, prompts the user, and downloads and installs the new
 * package through the system DownloadManager. checkUpdate posts the installed version code, and
 * the response handler either calls update or shows an up-to-date dialog. update builds a prompt
 * whose buttons and cancelability depend on the version type: NONEED may show a toast, RECOMMEND
 * offers cancel, and FORCE offers exit. Downloading enqueues one request, then polls its status
 * every 50 ms, pushing percentages through the handler into the progress dialog and installing on
 * success. One shared instance holds the download id, dialogs and the context last passed to
 * getInstance.
 */
package com.bigkoo.daoba.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.VersionInfo;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateManager {
	/**
	 * Sentinel meaning nothing has been enqueued yet; downloadApp compares mDownloadId with it to
	 * choose between enqueuing and only polling.
	 */
	private static final long UNDOWNLOAD = -1;
	private static UpdateManager mAppUpdateManager;
	/**
	 * Stored by checkUpdate and read only in update's NONEED branch, where factitious shows a
	 * toast and auto stays silent.
	 */
	public enum Type{ auto, factitious }; 
	private Type mType = Type.auto; 
	/**
	 * Set by enqueue and not reset anywhere in this class, so later downloadApp calls only re-poll
	 * that same download.
	 */
	private long mDownloadId = UNDOWNLOAD;
	/**
	 * Static and overwritten by every getInstance call, so dialogs, strings and the receiver use
	 * the most recently passed context.
	 */
	private static Context mContext;
	private String mDownloadUrl;
	/**
	 * Assigned only in registerReceiver, which downloadApp calls before its first enqueue.
	 */
	private DownloadManager manager;
	private DownloadCompleteReceiver receiver;
	private ProgressBar progressBar;
	private TextView tvProgress;
	private AlertDialog updateDialog;
	private AlertDialog downloadDialog;
	
	private JsonHttpResponseHandler checkUpdateHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			VersionInfo version = new VersionInfo(response); 
			int code = SystemUtil.getInstance(mContext).getAppVersionCode();
			// Strictly greater means update: server 12 against installed 11 calls update, while 11
			// against 11 shows the up-to-date dialog.
			if(version.getCode()>code){
				update(version);
			}else{
				Dialog alertDialog = new AlertDialog.Builder(mContext). 
				        setTitle("更新"). 
				        setMessage("已经是最新版本了"). 
				        setIcon(R.drawable.ic_launcher). 
				        setPositiveButton("知道了", null). 
				        create(); 
				alertDialog.show(); 
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
			Dialog alertDialog = new AlertDialog.Builder(mContext). 
			        setTitle("更新"). 
			        setMessage("无法连接服务器，请稍候再试"). 
			        setIcon(R.drawable.ic_launcher). 
			        setPositiveButton("知道了", null). 
			        create(); 
			alertDialog.show();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
			// Delegates so JSON and string failures show the same dialog.
			onFailure(statusCode, headers, (String) null, throwable);
		}
	};
	
	/**
	 * Lazily creates the single instance; the stored context is replaced even when the instance
	 * already exists.
	 */
	public static UpdateManager getInstance(Context context){
		mContext = context;
		if(mAppUpdateManager==null)
			mAppUpdateManager = new UpdateManager();
		return mAppUpdateManager;
	}
	
	public void checkUpdate(Type type){
		mType = type;
		RequestParams params = new RequestParams();
		params.put("versionCode", SystemUtil.getInstance(mContext).getAppVersionCode());
		// The reply is handled asynchronously by checkUpdateHandler, which decides whether update
		// runs.
		HttpUtil.post("http://updates.example/update/update.txt", params, checkUpdateHandler);
	}
	
	public void update(final VersionInfo version){
		// Kept in a field because downloadApp reads the URL from here, not from the version
		// object.
		mDownloadUrl = version.getUrl();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(version.getType()!=VersionInfo.Type.FORCE);
		builder.setTitle(version.getTitle());
		builder.setMessage(version.getMsg());
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For FORCE, the progress dialog starts the download itself; other types download
				// with only the system notification showing progress.
				if(version.getType() == VersionInfo.Type.FORCE)
					showDownloadDialog();
				else{
					downloadApp();
					updateDialog.dismiss();
				}
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Returning true consumes every key, back included, so a forced prompt cannot be
				// dismissed by keys; other types return false.
				return version.getType() == VersionInfo.Type.FORCE;
			}
		});
		switch (version.getType()) {
		// Returns before any dialog is created, so updateDialog keeps whatever it held before.
		case NONEED:
			if(mType == Type.factitious){
				Toast toast = Toast.makeText(mContext, version.getMsg(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return;
		case RECOMMEND:
			builder.setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateDialog.dismiss();
				}
			});
			updateDialog = builder.create();
			updateDialog.show();
			return;
		case FORCE:
			builder.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateDialog.dismiss();
					// Declining a forced update ends the whole process.
					System.exit(0);
				}
			});
			updateDialog = builder.create();
			updateDialog.show();
			return;
		}
	}
	
	private void downloadApp(){		
		if(mDownloadId==UNDOWNLOAD){
			// The request writes daoba.apk into this public Downloads folder, so it is created
			// first when absent.
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(!folder.exists() || !folder.isDirectory()){
			    folder.mkdirs();
			}
			Uri resource = Uri.parse(mDownloadUrl);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type comes from the URL's file extension.
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mDownloadUrl));
			request.setMimeType(mimeString);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "daoba.apk");
			request.setTitle(mContext.getString(R.string.app_name));
			// Must precede enqueue because it is where manager gets assigned.
			registerReceiver();
			mDownloadId = manager.enqueue(request);
			queryDownloadStatus();
		}else
			queryDownloadStatus();
	}
	
	/**
	 * Reads the download's row, posts its percentage to the handler, then removes a failed
	 * download, installs a finished one, or schedules another query in 50 ms. After a removal the
	 * next query finds no row, so moveToFirst fails and polling stops.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
	    query.setFilterById(mDownloadId);
	    Cursor cursor = manager.query(query);
	    if(cursor!=null){
	    int fileSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int bytesDLIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);    
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            double fileSize = cursor.getDouble(fileSizeIdx);
            double bytesDL = cursor.getDouble(bytesDLIdx);
            // 计算%比
            double count = bytesDL / fileSize * 100;
            Message msg = handler.obtainMessage();
            msg.obj = count;
            handler.sendMessage(msg);
            switch (status) {
            case DownloadManager.STATUS_FAILED:
                manager.remove(mDownloadId);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // Built from the external storage root plus Downloads, matching the destination
                // set in downloadApp.
                String apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "daoba.apk";
                SystemUtil.install(mContext, apkFilePath);
                // Closed here because returning skips both the rescheduling and the close below,
                // ending the poll loop.
                cursor.close();
                return;
            }
	        // poll again until the download finishes
	        handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					queryDownloadStatus();
				}
			}, 50);
        }
        cursor.close();
        }
	}
	
	private void registerReceiver() {
		manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		// Both the download-complete and view-downloads broadcasts trigger a status query.
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_VIEW_DOWNLOADS));
	}

	private void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Any key press, including back, exits the app, because the dialog cannot be
				// cancelled otherwise.
				System.exit(0);
				return true;
			}
		});
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.view_update_notification, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		tvProgress = (TextView) v.findViewById(R.id.tvProgress);
		
		builder.setView(v);
		downloadDialog = builder.create();
		downloadDialog.show();
		// Started after show so the handler finds the dialog showing and updates its bar.
		downloadApp();
	}
	
	class DownloadCompleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast runs an extra query, which schedules its own follow-up polls unless
			// the download has finished.
			queryDownloadStatus();
		}		
	}
	
	/**
	 * Receives percentages from queryDownloadStatus and also carries its delayed re-poll
	 * runnables.
	 */
	private Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {	 
	        // Progress appears only while the forced-update dialog is up; recommended updates
	        // never create it.
	        if(downloadDialog!=null && downloadDialog.isShowing()){
	        	double progress = (Double) msg.obj;
	        	// The cast truncates, so 49.9 shows as 49%.
	        	progressBar.setProgress((int) progress);
	        	tvProgress.setText((int)progress + "%");
	        }
	    }
	};
}
