package com.caldetor;

import Helpers.Helper;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.Decompress;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class Pager extends ViewPager{
	
	PagerContainer mContainer;
	public MyPagerAdapter adapter = null;
	
	public Pager(Context context) {
		super(context);
	}
	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must run before the pager is used, since it sets adapter. Keeping three pages on each side
	 * alive stops their WebViews being torn down while the user swipes nearby.
	 */
	public void initPager(ArrayList<GPEdition> source, PagerContainer cont){
		mContainer = cont;
		adapter =  new MyPagerAdapter(source);
		this.setAdapter(adapter);
		this.setOffscreenPageLimit(3);
		
		this.setClipChildren(false);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setBackgroundColor(Color.TRANSPARENT);
	    
	}

	public class MyPagerAdapter extends PagerAdapter {
		
		/**
		 * webviews, beenRendered and beenDecompressed are parallel lists filled to the size of
		 * data, so one position indexes all four.
		 */
		public ArrayList<WebView> 		webviews = new ArrayList<WebView>();
		private ArrayList<GPEdition> 	data = new ArrayList<GPEdition>();
		public ArrayList<Boolean> 		beenRendered = new ArrayList<Boolean>();
		public ArrayList<Boolean> 		beenDecompressed = new ArrayList<Boolean>();
		
		public MyPagerAdapter(ArrayList<GPEdition> data) {		
			this.data =  new ArrayList<GPEdition>(data);
			for(int i = 0; i < data.size(); i++){
				webviews.add(new WebView(NewWebStoreViewController.store));
				beenRendered.add(false);
				beenDecompressed.add(false);
			}
		}
		
		/**
		 * Linear search that returns the first matching index, or -1 when no edition has that ID;
		 * null entries are skipped.
		 */
		public int getIssuePositionFromID(int id){
			int ret	= -1;
			for(int i = 0; i < data.size(); i++){
				GPEdition ed = data.get(i);
				if(ed!=null){
					int iId = ed.getIssueID();
					if (id==iId) {
						ret=i;
						break;
					}
				}
			}
			return ret;
		}
		
		/**
		 * Case-insensitive match on the edition name; a null name returns -1 without searching.
		 */
		public int getIssuePositionByName(String name){
			int ret	= -1;
			if(name!=null){
				for(int i = 0; i < data.size(); i++){
					GPEdition ed = data.get(i);
					String iName = ed.getName();
					if (iName!=null && name.equalsIgnoreCase(iName)) {
						ret=i;
						break;
					}
				}
			}
			
			return ret;
		}
		
		/**
		 * The setup below runs on every call, but the page is only loaded while its beenRendered
		 * flag is false.
		 */
		public void renderItem(int position){
			
			// remove ones other than above, below, current position
			 for (int i = 0; i < beenRendered.size(); i++) {
				 // Example: position 5 keeps the flags for 4, 5 and 6 and clears the rest, so a
				 // page further away reloads when it is rendered again.
				 if (i < position - 1 || i > position + 1) {
					 beenRendered.set(i, false);
			     }
			 }
			 
			/** Set ups **/
			WebView webview = this.webviews.get(position);
			// From API 17 on, page scripts can call Android.alert(text) to show a toast.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webview.addJavascriptInterface(new WebAppInterface(NewWebStoreViewController.store), "Android");
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setSaveFormData(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setAppCacheEnabled(true);
			
			WebChromeClient mWebChromeClient = new WebChromeClient(); 
			webview.setWebChromeClient(mWebChromeClient); 
			
			// Every URL the page navigates to goes to handleStoreControllerCallback; returning
			// true stops the WebView from loading it itself.
			WebViewClient client =  new WebViewClient() {
				
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					Helper.oppLog(Log.DEBUG, "Build14:NewWebStoreViewController", "shouldOverrideUrlLoading:url="+url);
					return handleStoreControllerCallback(url, view);
				}
				
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
				}
			};
			
			webview.setWebViewClient(client);
			
			/** End Set ups **/
			
			/** Rendering **/
			if(beenRendered.get(position) == Boolean.FALSE){
				
				String currentRootFolder = "/page/page.html";
				File unzipFolder = new File (adapter.data.get(position)._getIssueFolder(), Constants.UNZIPPED_FOLDER_STR);	
				String root = Constants.FILE_ROOT + unzipFolder.getPath() + currentRootFolder;
				webview.loadUrl(root);
				beenRendered.set(position, true);
			}
			
			/** end rendering **/
			

		}
		
		public void unzipItem(int position, boolean isDefault){
			// With isDefault true, or when page.zip is missing, the task clears beenDecompressed
			// afterwards, so the next call unzips again. From API 11 the thread-pool executor lets
			// several unzip tasks run at once.
			if(beenDecompressed.get(position) == Boolean.FALSE){
				/** Unzipping **/
				if(Build.VERSION.SDK_INT >= 11)
					new DecompressStoreTask(position, adapter.data.get(position), isDefault).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new DecompressStoreTask(position, adapter.data.get(position), isDefault).execute();
			}
			/** end unzipping **/
			else{
				renderItem(position);
			}
		}
		
		/**
		 * A view can have only one parent, so the WebView is detached from any earlier wrapper
		 * first. The returned layout is the object isViewFromObject compares against.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			RelativeLayout baseView = new RelativeLayout(NewWebStoreViewController.store);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			baseView.setLayoutParams(params);
			container.addView(baseView);
			
			WebView webview = this.webviews.get(position);
			if (webview.getParent() != null)
		        ((ViewGroup)webview.getParent()).removeView(webview);
			
			baseView.addView(webview);
			webview.setLayoutParams(params);
			
			// Only the saved pager index starts an unzip here; other positions are added without
			// loading content.
			if(position == NewWebStoreViewController.savedPagerIndex ){
				unzipItem(NewWebStoreViewController.savedPagerIndex, true);
			}
			return baseView;
		}
		
		/**
		 * Unzips an edition's page.zip into its unzipped folder off the UI thread, then renders
		 * the page in onPostExecute.
		 */
		private class DecompressStoreTask extends AsyncTask<Void, Void, Boolean>{
			
			public DecompressStoreTask(int position, GPEdition ed, boolean isDefaultStore) {
				pos = position;
				edition = ed;
				this.isDefaultStore = isDefaultStore;
			}
			int pos;
			GPEdition edition;
			boolean isDefaultStore = false;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				String zipName = "page.zip";
				File zipFile = new File (edition._getIssueFolder(),zipName);
				// A missing zip marks the edition as default, which makes onPostExecute clear the
				// decompressed flag after rendering.
				if(!zipFile.exists()) isDefaultStore = true;
				File unzipFolder = new File (edition._getIssueFolder(), Constants.UNZIPPED_FOLDER_STR);
				decompressZip(zipFile,  unzipFolder);
				return true;
			}
			
			private void decompressZip(File in, File out) {
				Decompress d = new Decompress(Constants.PAGE_STR, out.getPath());
				d.unZipStore(in, out);
			}
			
			/**
			 * Runs on the UI thread, so renderItem may touch the WebView here. doInBackground
			 * always returns true, so the page is rendered first and the flag is cleared
			 * afterwards when isDefaultStore is set.
			 */
			@Override
			protected void onPostExecute (final Boolean res) {
				if(res){
					beenDecompressed.set(pos, true);
					renderItem(pos);
				}
				else{
					beenDecompressed.set(pos, false);
				}
				
				if(isDefaultStore){
					beenDecompressed.set(pos, false);
				}
			}
			
			
		}

		boolean handleStoreControllerCallback( String url, WebView view) {
			
			boolean handled = true;
			if( RequestHandler.couldHandleRequest(url)) {
				int slashPos = url.indexOf("/",8); // skip past protocol
				if( slashPos > 0) {
					// parse out command and payload and pass to the store
					String  command 		= url.substring(8, slashPos);
					String encoded_payload	= url.substring(slashPos + 1);
					String payload 			= null;
					try {
						// UTF-8 is a charset every Java platform must support, so this catch is
						// not expected to run; if it did, payload would stay null.
						payload = URLDecoder.decode(encoded_payload, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// loop through RequestHandlers to find one that processes command
					for( RequestHandler rq : NewWebStoreViewController.store.requestHandlerList ) 
					{
						if( rq.handleRequest(command, payload,view,NewWebStoreViewController.store)) break;	
					}
				}
			}
			else {
				handled = false;
			}
			return handled;
			
		}

		/**
		 * Only the wrapper layout is removed; the WebView stays in webviews and is re-parented
		 * when the page is instantiated again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			
		}
		
		@Override
		public int getCount() {
			
			return data == null ? 0 : data.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == object;
		}
		
		
		public class WebAppInterface {
		    Context mContext;

		    /** Instantiate the interface and set the context */
		    WebAppInterface(Context c) {
		        mContext = c;
		    }
		    @JavascriptInterface
		    public void alert(String toast) {
		        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		    }
		}
		
	}

}
