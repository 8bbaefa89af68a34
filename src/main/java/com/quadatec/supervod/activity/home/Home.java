/*
 * Home screen activity that shows a poster carousel built from the first HomeAssets entry of the
 * application-wide home data, and an expandable list built from the remaining entries. onCreate
 * either downloads that data on a background task or, if the application already holds it, renders
 * it straight away through loadData. On each resume, before a version check has succeeded,
 * ProgressTask fetches version info, rewrites city.xml when the city version has risen, saves the
 * version and sets upgardeFlag; after that, UpdateService compares against the version the
 * application holds. Gallery positions are reduced modulo the real poster count before they are
 * used as item indexes.
 */
package com.quadatec.supervod.activity.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.DetailShowStrategy;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.HomeGalleryAdapter;
import com.quadatec.supervod.adapter.HomePageListAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CityInfo;
import com.quadatec.supervod.bean.HomeAssets;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.Version;
import com.quadatec.supervod.customview.FlowIndicator;
import com.quadatec.supervod.customview.PosterGallery;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.service.UpdateService;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.Verify;
import com.quadatec.supervod.util.XmlParser;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home extends BaseActivity
{
	/**
	 * 新版本下载进度(0-100)，UpdateService写入，VersionService读出显示在通知栏
	 */
	public static volatile int	loading_process		= 0;

	private SuperVodApplication	application	= null;

	private ImageButton				searchButton		= null;

	private PosterGallery		gallery				= null;

	private ExpandableListView	homeListView		= null;

	private FlowIndicator		indicator			= null;

	private TextView			gallery_title		= null;

	private HomeGalleryAdapter	galleryAdapter		= null;

	private HomePageListAdapter	adapter				= null;

	private AlertDialog.Builder	alertBuilder		= null;

	private ProgressDialog		progressDialog		= null;

	/**
	 * Real poster count from the gallery adapter; every gallery index is taken modulo this value.
	 * It is set only in loadData, and only when the first entry has assets.
	 */
	private int					galleryLength		= 0;

	/**
	 * Starting gallery index, reduced modulo the poster count; with 7 posters, 1000 % 7 = 6, so
	 * the seventh poster is selected first.
	 */
	private int					poster_select		= 1000;

	/**
	 * Written by ProgressTask on its background thread and read back in onPostExecute on the UI
	 * thread.
	 */
	private Version				nowVersion			= null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.home );

		application = (SuperVodApplication) getApplication();

		initUI();
		setListener();

		// Home data kept on the application object is reused, so only an empty list leads to a
		// download.
		if ( application.share_data_home.size() == 0 )
		{
			new GetHomeDataTask().execute();
		}
		else
		{
			loadData();
		}
	}

	@Override
	protected void onResume()
	{
		// upgardeFlag is set only after ProgressTask succeeds. Until then every resume repeats the
		// network version check; afterwards only the comparison against application.version runs.
		if ( !application.upgardeFlag )
		{
			new ProgressTask().execute();
		}
		else
		{
			new UpdateService( Home.this, application.version ).versionCompare();
		}
		super.onResume();
	}

	private void initUI()
	{
		searchButton = (ImageButton) findViewById(R.id.home_search_btn);
		homeListView = (ExpandableListView) findViewById(R.id.homeListView);
		gallery = (PosterGallery) findViewById(R.id.home_gallery_gallery);
		gallery_title = (TextView) findViewById(R.id.home_gallery_title);
		indicator = (FlowIndicator) findViewById(R.id.home_gallery_myView);

		progressDialog = new ProgressDialog( this );
		progressDialog.setCanceledOnTouchOutside( false );
		progressDialog.setCancelable( true );

		alertBuilder = new AlertDialog.Builder( this );
	}

	private void setListener()
	{
		searchButton.setOnClickListener( onClickListener );
		homeListView.setOnChildClickListener( onChildClickListenerv );
		gallery.setOnItemClickListener( onItemClickListener );
		gallery.setOnItemSelectedListener( onItemSelectedListener );
	}

	private void loadData()
	{
		// Entry 0 feeds the carousel; entries from index 1 onward feed the list below.
		if ( application.share_data_home != null && application.share_data_home.size() > 0 )
		{
			/**
			 * 轮播
			 */
			if ( application.share_data_home.get( 0 ).getMediaAssetList() != null
					&& application.share_data_home.get( 0 ).getMediaAssetList().size() > 0 )
			{
				galleryAdapter = new HomeGalleryAdapter( Home.this, application.share_data_home.get( 0 ).getMediaAssetList() );
				galleryLength = galleryAdapter.getDataLength();
				gallery.setAdapter( galleryAdapter );
				gallery.setAnimationDuration( 1000 );
				// Selection and indicator use the same reduced index so that they start in step.
				gallery.setSelection( poster_select % galleryLength );

				indicator.setCount( galleryLength );
				indicator.setSeletion( poster_select % galleryLength );
			}
		}

		if ( application.share_data_home != null && application.share_data_home.size() > 1 )
		{
			/**
			 * 列表
			 */
			List<HomeAssets> homeAssets = new ArrayList<HomeAssets>();
			// Copies entries 1 to n-1; with 4 entries the list gets 3 groups. The size() > 1 check
			// guarantees group 0 exists before expandGroup is called.
			for ( int i = 1; i < application.share_data_home.size(); i++ )
			{
				homeAssets.add( application.share_data_home.get( i ) );
			}
			adapter = new HomePageListAdapter( Home.this, homeAssets );
			homeListView.setAdapter( adapter );
			// Hides the default expand arrow and the dividers between rows.
			homeListView.setGroupIndicator( null );
			homeListView.setDivider( null );
			homeListView.expandGroup( 0 );
		}
	}

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
		{
			// The adapter position can run past the poster count, so it is reduced first; with 3
			// posters, position 1003 maps to item 1 for both the indicator and the title.
			indicator.setSeletion( position % galleryLength );
			MediaAsset mediaAsset = (MediaAsset) galleryAdapter.getItem( position % galleryLength );
			gallery_title.setText( mediaAsset.getName() );
		}

		@Override
		public void onNothingSelected( AdapterView<?> parent )
		{

		}

	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			MediaAsset mediaAsset = (MediaAsset) galleryAdapter.getItem( position % galleryLength );
			// Opens the detail screen for the tapped poster by its asset id, using the same modulo
			// mapping as the selection listener.
			DetailShowStrategy.getInstanceDetail().showListDetail( application, Home.this, mediaAsset.getId() );
		}
	};

	ExpandableListView.OnChildClickListener onChildClickListenerv = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id )
		{
			MediaAsset mediaAsset = (MediaAsset) adapter.getChild( groupPosition, childPosition );
			DetailShowStrategy.getInstanceDetail().showListDetail( application, Home.this, mediaAsset.getId() );
			// Returning false leaves the click unconsumed by this listener.
			return false;
		}
	};

	android.view.View.OnClickListener	onClickListener	= new android.view.View.OnClickListener()
														{
															@Override
															public void onClick( View v )
															{
																switch ( v.getId() )
																{
																	case R.id.home_search_btn:
																		// There is no break here; execution falls into
																		// default, which only breaks, so the result is the
																		// same.
																		Desktop.startActivity("SearchShow",new Intent(
																				Home.this, SearchShow.class ));
																	default:
																		break;
																}
															}
														};

	private class GetHomeDataTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Result codes returned by doInBackground and switched on in onPostExecute.
		 */
		private final int	STATE_SUCCESS		= 0;
		private final int	STATE_EXCEPTION		= 1;
		private String		errorString			= null;

		@Override
		protected void onPreExecute()
		{
			Dialog.showProgressDialog( progressDialog, getString( R.string.dialog_progress_tip ), null );
		}

		@Override
		protected Integer doInBackground( Void... params )
		{
			try
			{
				Type type = new TypeToken<List<HomeAssets>>()
				{}.getType();
				// A Gson TypeToken passes the generic List<HomeAssets> type to the download. The
				// result replaces the shared list directly from the background thread.
				application.share_data_home = (List<HomeAssets>) application.downloadInstance.download( application.url_asset_home, null, HttpRequestType.Get, type );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				// Turns the exception into a message here, because the alert can only be shown
				// later on the UI thread.
				errorString = application.errorCodeInstance.getErrorString( e );
				return STATE_EXCEPTION;
			}
			return STATE_SUCCESS;
		}

		@Override
		protected void onPostExecute( Integer result )
		{
			// The dialog is cancelable, so it may already have been closed by the user.
			if ( progressDialog.isShowing() )
			{
				progressDialog.dismiss();
			}
			switch ( result )
			{
				case STATE_SUCCESS:
					loadData();
					break;
				case STATE_EXCEPTION:
					Dialog.showAlertDialog( alertBuilder, errorString );
					break;
			}
		}
	}

	private class ProgressTask extends AsyncTask<Void, Void, Integer>
	{

		private int		PROCESS_RESULT_SUCCESS	= 0;
		private int		PROCESS_RESULT_FAIL		= 1;
		private String	errorCodeString;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground( Void... arg0 )
		{
			Map<String, Object> params = new HashMap<String, Object>();
			try
			{
				params.put( "type", "android" );
				params.put( "apptype", "client" );
				// Asks the server for the current version, sending the platform and app type as
				// query parameters.
				nowVersion = (Version) application.downloadInstance.download("http://media.example/asset/getversion.jsp", params, HttpRequestType.Get, Version.class);
				Version version = application.getVersionFromSharedPre();
				if ( nowVersion != null )
				{
					// The city list is refetched when no version is saved, the saved cityVersion
					// is empty, or the server number is higher. With a saved "3" and a server "5"
					// it refetches; with "3" and "3" it skips. A non-numeric value makes parseInt
					// throw, which ends in the fail result.
					if ( version == null || Verify.isEmpty( version.cityVersion ) || Integer.parseInt( nowVersion.cityVersion ) > Integer.parseInt( version.cityVersion ) )
					{
						// The same map is reused, so it is cleared to send only apptype for the
						// city request.
						params.clear();
						params.put( "apptype", "client" );
						CityInfo cityInfo = (CityInfo) application.downloadInstance.download("http://media.example/asset/getcity.jsp", params, HttpRequestType.Get, CityInfo.class);
						// city.xml is opened, and its earlier contents replaced (MODE_PRIVATE), only
						// when the city list is non-empty; an empty list keeps the cities there.
						if ( cityInfo.cityList != null && cityInfo.cityList.size() > 0 )
						{
							FileOutputStream fos = openFileOutput( "city.xml", Context.MODE_PRIVATE );
							XmlParser parser = new XmlParser();
							parser.createXml( cityInfo.cityList, fos );
						}
					}
					
					// Saved only after any city file write. If the city download throws, the old
					// version stays stored and the check is retried on the next resume.
					application.saveVersion( nowVersion );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				errorCodeString = application.errorCodeInstance.getErrorString( e );
				return PROCESS_RESULT_FAIL;
			}
			return PROCESS_RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute( Integer result )
		{
			switch ( result )
			{
				// The literals 0 and 1 match PROCESS_RESULT_SUCCESS and PROCESS_RESULT_FAIL. Only
				// success sets the flag that stops ProgressTask from running again on later
				// resumes.
				case 0:
					application.upgardeFlag = true;
					if ( nowVersion != null )
					{
						// Uses the freshly downloaded version rather than the one stored on the
						// application.
						new UpdateService( Home.this, nowVersion ).versionCompare();
					}
					break;
				case 1:
					// A failure shows nothing and leaves upgardeFlag unset, so the next onResume
					// runs ProgressTask again.
					break;

				default:
					break;
			}
		}
	}

}
