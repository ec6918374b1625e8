/*
 * Shows a restaurant menu as swipeable pages of dishes read from SQLite. Category titles come from
 * ud_dishecategory and dishes from ud_dishes. initPage packs dish ids into page fragments whose
 * kind depends on the display mode dspType: one fragment per dish for mode 1, up to 24 ids per
 * page for mode 2, and up to 12 for mode 3. The title strip and the three mode buttons change
 * titleIndex or dspType, then call initPage, which rebuilds the ViewPager adapter and resets
 * nowPage, the 1-based page counter shared by the arrow buttons and the page listener. The options
 * menu opens dialogs or a settings activity, or starts a background data update whose result
 * returns through updateHandler.
 */
package com.cyrito;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DesktopActivity extends FragmentActivity implements OnClickListener{
	private Dialog ldDialog= null;	 
	private Dialog	abDialog=null;
	
	private AlreadyFragment frAlready;
	HorizontialListView toplist;
	List<HashMap<String, Object>> titleData;
	TitleAdapter titleAd;
	private ImageView imgleft;
	private ImageView imgright;
	private ImageView imgTopLeft;
	private ImageView imgTopRight;
	public static ViewPager viewPager ;
	/**
	 * 1-based number of the shown page, while ViewPager positions are 0-based, so page n sits at
	 * pager index n-1.
	 */
	private static int nowPage=1;
	/**
	 * Category code of the selected title. "0" is the all-categories entry and means no filter in
	 * initPage. Being static, it keeps its value when the activity restarts itself after an
	 * update.
	 */
	public static String titleIndex="0";	
	public Dialog loginDialog=null;
	private Handler updateHandler = null;  
	/**
	 * Furthest horizontal scroll of the title strip that the forward arrow allows, set in
	 * initTitle.
	 */
	private int titleLength=0;
	/**
	 * Width of one title item, used as the snapping step for the title arrows.
	 */
	private int titleItemLength=313;
	/**
	 * Display mode 1, 2 or 3. onCreate overwrites it from ud_pad, and the mode buttons change it
	 * through ClickType.
	 */
	public int dspType=3 ;
	private MediaPlayer mediaPlayer;//鼠标移动音乐 
	private MediaPlayer mediaPlayer2;//开关音乐 
	private TextView txtvLength;
	private TextView txtvStart;
	private Button imgbtnImgs;
	private Button imgbtnImg;
	private Button imgbtnText;
	final SqLiteHelper dbHelper =DBFactory.getSqlHelper(this);
	public static DesktopActivity dsktAtc;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desktop);
		dsktAtc=this;
		mediaPlayer = MediaPlayer.create(DesktopActivity.this, R.raw.movemenu);
		mediaPlayer2 = MediaPlayer.create(DesktopActivity.this, R.raw.open);
		// Created on the main thread, so UpdateThread's message is handled on the UI thread where
		// dialogs and activities can be touched.
		updateHandler = new Handler(){
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {   
				if (msg.what == 1) {
					// UpdateThread puts the result of GetPadData in obj, and "-1" marks a failed
					// update.
					if(msg.obj.toString().equals("-1"))
					{
						ldDialog.dismiss();
						Toast t= Toast.makeText(DesktopActivity.this, "更新失败,请检查网络是否连接正确或者服务器是否开启！", Toast.LENGTH_LONG);
						 t.setGravity(Gravity.CENTER, 0, 0);
						 t.show();
					 }else
					{
						ldDialog.dismiss();  
						// On success the activity relaunches itself so titles and pages are
						// rebuilt from the updated tables.
						startActivity(new Intent(DesktopActivity.this, DesktopActivity.class));							 								
						finish();
					}
				}
				super.handleMessage(msg);
			}

		 };
		frAlready = (AlreadyFragment) getSupportFragmentManager().findFragmentById(R.id.frAlready);
		toplist = (HorizontialListView)findViewById(R.id.toplist);
		imgleft= (ImageView)findViewById(R.id.imgLeft);
		imgright= (ImageView)findViewById(R.id.imgRight);
		imgTopLeft= (ImageView)findViewById(R.id.imgTopLeft);
		imgTopRight= (ImageView)findViewById(R.id.imgTopRight);
		viewPager = (ViewPager) findViewById(R.id.pagerMain);  
		txtvLength= (TextView)findViewById(R.id.txtvLength);
		txtvStart= (TextView)findViewById(R.id.txtvStart);
		// The pair made at the top of this method is replaced here, so it is released first.
		mediaPlayer.release();
		mediaPlayer2.release();
		mediaPlayer = MediaPlayer.create(DesktopActivity.this, R.raw.movemenu);//鼠标滑动音乐 
		mediaPlayer2 = MediaPlayer.create(DesktopActivity.this, R.raw.open);//开关音乐 
		imgbtnImgs=(Button)findViewById(R.id.imgbtnImgs);
		imgbtnImg=(Button)findViewById(R.id.imgbtnImg);
		imgbtnText=(Button)findViewById(R.id.imgbtnText);
		// Mode buttons map imgbtnImgs to 3, imgbtnImg to 1 and imgbtnText to 2, matching the cases
		// in initDspType and initPage.
		imgbtnImgs.setOnClickListener(new OnClickListener(){  
            public void onClick(View arg0){  
            	ClickType(3);
            }  
        }); 
		imgbtnImg.setOnClickListener(new OnClickListener(){  
            public void onClick(View arg0){  
            	ClickType(1);
            }  
        }); 
		imgbtnText.setOnClickListener(new OnClickListener(){  
            public void onClick(View arg0){  
            	ClickType(2);
            }  
        }); 
		viewPager.setOnPageChangeListener(new OnPageChangeListener(){  
            public void onPageScrollStateChanged(int arg0){  
            } 
            public void onPageScrolled(int arg0, float arg1, int arg2){
            }  
            public void onPageSelected(int position){       	
            	// Converts the pager position back to the 1-based counter used by the arrows and
            	// the page label.
            	nowPage=position+1;
            	txtvStart.setText(String.valueOf(position+1));
            	// The toast appears on both the first and the last page.
            	if(nowPage==1||(nowPage==viewPager.getAdapter().getCount()))
            	{
            		 Toast t= Toast.makeText(DesktopActivity.this, "最后一页", Toast.LENGTH_LONG);
            		 t.setGravity(Gravity.CENTER, 0, -550); 
            		 t.show(); 
            	}
            }  
        });
		imgleft.setOnClickListener(new OnClickListener(){
			 public void onClick(View v){
				 mediaPlayer.start();
				 // Going back one page means index nowPage-2. For example, on page 3 nowPage
				 // becomes 1 and the pager shows index 1, which is page 2. onPageSelected then
				 // sets nowPage to 2.
				 if(nowPage>1)
				 {		
					 nowPage-=2;					 
					 viewPager.setCurrentItem(nowPage, true);					 
				 }
				 else if(nowPage==1)
				 {
					 viewPager.setCurrentItem(0, true);		
				 }
			 }
		});
		imgright.setOnClickListener(new OnClickListener(){
			 public void onClick(View v){
				 mediaPlayer.start();
				 // Index nowPage is the next page in 0-based terms. For example, on page 2 of 5,
				 // setCurrentItem(2) shows page 3.
				 if(nowPage<=viewPager.getAdapter().getCount())
				 {					 
					 viewPager.setCurrentItem((nowPage), true);	
				 }
			 }
		});
		// Reads the mode as the sum of DspType over all ud_pad rows. It must be set before
		// initDspType and initPage, which both branch on it. Any value other than 1, 2 or 3 leaves
		// every mode button enabled and builds no pages.
		dspType=dbHelper.GetCount("select sum(DspType) as dspType from ud_pad");
		initTitle();
		initDspType();
		initPage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		mediaPlayer2.release();
	}

	/**
	 * Plays the switch sound, stores the new mode in every ud_pad row so the next launch reads it
	 * back, then refreshes the buttons and rebuilds the pages.
	 */
	private void ClickType(int iType){
		mediaPlayer2.start();
		dspType=iType;
		dbHelper.Update("update ud_pad set DspType="+iType);
		initDspType();
		initPage();
	}
       
	/**
	 * Builds the category title strip and wires its item clicks and the two scroll arrows. It must
	 * run after the views are found, since it sets listeners on toplist, imgTopLeft and
	 * imgTopRight.
	 */
	public void initTitle()
	{	
		titleData= new ArrayList<HashMap<String,Object>>(); 
    	Cursor dishCategory=dbHelper.Query("select * from ud_dishecategory where parentId=0 order by CategoryOrder ASC");    	
    	 // Prepended entry with id "0", which initPage treats as no category filter.
    	 HashMap<String,Object> hm1= new HashMap<String,Object>();
         hm1.put("title", "所有分类");
         hm1.put("id", "0");
         titleData.add(hm1);
    	while(dishCategory.moveToNext())
    	{
    		HashMap<String,Object> hm= new HashMap<String,Object>();
            hm.put("title",dishCategory.getString(dishCategory.getColumnIndex("CategoryName")));
            hm.put("id", dishCategory.getString(dishCategory.getColumnIndex("CategoryCode")));
            titleData.add(hm);
    	}
    	dishCategory.close();  
    	// Only titles beyond the first five need scrolling. For example, 8 titles give 313*3 = 939
    	// pixels. Five or fewer give a negative value, clamped to 0, so the forward arrow does
    	// nothing.
    	titleLength=titleItemLength*(titleData.size()-5);
    	if(titleLength<0)
    	titleLength=0;
        titleAd = new TitleAdapter(this, titleData);
        toplist.setAdapter(titleAd);
        toplist.setOnItemClickListener(new OnItemClickListener(){
			 public void onItemClick(AdapterView<?> parent, View view,
				 int position, long id){
				 mediaPlayer.start();
				 // The category id is read from the row's txtvId view, not from titleData.
				 TextView txtvId = (TextView)view.findViewById(R.id.txtvId) ;
                 String tId =txtvId.getText().toString();
                 // Clicking the already selected category does nothing, which avoids rebuilding
                 // the pages.
                 if(!titleIndex.equals(tId))
                 {
                	 titleIndex=tId;
	                 titleAd.notifyDataSetChanged(); 
	                 initPage();
                 }
			  }
		  });
        final Scroller topScroller=toplist.getScroller();
        imgTopLeft.setOnClickListener(new OnClickListener(){
			 public void onClick(View v){				 
					 // Moves one item forward, snapping to item boundaries. At offset 626 it goes
					 // to 939. At 400, since 400%313 = 87, it snaps to (1+1)*313 = 626.
					 if(topScroller.getCurrX()<titleLength)
					 {
						 mediaPlayer.start();
						 int sTo= (topScroller.getCurrX()+titleItemLength);
						 if(topScroller.getCurrX()%titleItemLength!=0){
							 int count=topScroller.getCurrX()/titleItemLength;
							 sTo= ((count+1)*titleItemLength);
						 }
						 toplist.scrollTo(sTo); 
					 }		        		  
			  }
		});
        imgTopRight.setOnClickListener(new OnClickListener(){
			 public void onClick(View v){
		        // Moves one item back, snapping down to a boundary. At 626 it goes to 313. At 400
		        // it goes to 1*313 = 313.
		        if(topScroller.getCurrX()>0)
		        {
		        	 int sTo= (topScroller.getCurrX()-titleItemLength);
					 if(topScroller.getCurrX()%titleItemLength!=0){
						 int count=topScroller.getCurrX()/titleItemLength;
						 sTo= (count*titleItemLength);
					 }
					 toplist.mDataChanged=false;
					 mediaPlayer.start();
					 toplist.scrollTo(sTo); 
		         }
			  }
		});
	}
    /**
     * Rebuilds all page fragments for the current titleIndex and dspType, in DishesOrder order,
     * and installs them in a new adapter, returning to page 1.
     */
    public void initPage()
    {     
    	List<Fragment> frs = new ArrayList<Fragment>();
    	String sql="select * from ud_dishes order by DishesOrder ASC";
    	if(!titleIndex.equals("0"))
    	{sql="select * from ud_dishes where CategoryCode="+titleIndex+" order by DishesOrder ASC";}
    	Cursor dishes =dbHelper.Query(sql);  
    	int count=0;
    	Fragment f = null;
    	 
    	 // Count query uses the same category filter as the dish query, so count matches the
    	 // cursor rows.
    	 String sqlCount="select count(*) from ud_dishes";
    	 if(!titleIndex.equals("0"))
     	{
    		 sqlCount+=" where CategoryCode = " + titleIndex;
     	}
    	switch (dspType) {
		case 1:
			while(dishes.moveToNext())
    		{
				Bundle theBundle = new Bundle();    					 
	        	Fragment fr=new Page1Fragment();
	        	theBundle.putInt("type", dspType); 
	        	theBundle.putInt("dishesId",dishes.getInt(dishes.getColumnIndex("DishesId")));
			    fr.setArguments(theBundle);
				frs.add(fr);
    		}
			break;
		case 2:
			count=dbHelper.GetCount(sqlCount);
			ArrayList<Integer> id2s=null;  
			// The moveToPosition check skips positions the cursor lacks, so a count larger than
			// the cursor adds no ids.
			for (int i = 0; i < count; i++) {
				if(dishes.moveToPosition(i))
				{
					// A new page starts every 24 dishes. A page is closed at index 23, 47 and so
					// on, or at the last dish. For example, 30 dishes give pages of 24 and 6.
					if(i%24==0)
					{
						f=new Page2Fragment();
						id2s=new ArrayList<Integer>();     								 
					}
					id2s.add(dishes.getInt(dishes.getColumnIndex("DishesId")));  
					if((i>0&&(i%24==23))||i==count-1)
					{			
						Bundle bundle = new Bundle();     				 
						bundle.putInt("type", dspType);
						bundle.putIntegerArrayList("dids", id2s);
						f.setArguments(bundle);
						frs.add(f);
					}									
				}
			}
			break;
		case 3:
			count=dbHelper.GetCount(sqlCount);
			ArrayList<Integer> id3s = null; 
			for (int i = 0; i < count; i++) {
				if(dishes.moveToPosition(i))
				{
					// Same chunking with 12 per page. For example, 30 dishes give pages of 12, 12
					// and 6, so txtvLength shows 3.
					if (i % 12 == 0) {
						f = new Page3Fragment();
						id3s = new ArrayList<Integer>();
					}
					id3s.add(dishes.getInt(dishes.getColumnIndex("DishesId")));
					if ((i > 0 && (i % 12 == 11)) || i == count - 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", dspType);
						bundle.putIntegerArrayList("dids", id3s);
						f.setArguments(bundle);
						frs.add(f);
					}
					
				}
			}
			break;

		default:
			break;
		}
    	
		dishes.close();
		txtvLength.setText(String.valueOf(frs.size()));
		// The new adapter starts at index 0, so the counter and label are reset to match.
		nowPage=1;
    	txtvStart.setText(String.valueOf(nowPage));
        viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), frs));  	       
    }
    
    /**
     * Re-enables all three mode buttons, then disables and greys the one matching dspType so the
     * active mode cannot be chosen again.
     */
    public void initDspType()
    {
    	imgbtnImgs.setEnabled(true);
    	imgbtnImgs.setBackgroundResource(R.drawable.getbtn_small);
    	imgbtnImg.setEnabled(true);
    	imgbtnImg.setBackgroundResource(R.drawable.getbtn_small);
    	imgbtnText.setEnabled(true);
    	imgbtnText.setBackgroundResource(R.drawable.getbtn_small);
    	switch (dspType) {
		case 1:
			imgbtnImg.setEnabled(false);
			imgbtnImg.setBackgroundResource(R.drawable.diancan_xiaohuibutbg);
			break;
		case 2:
			imgbtnText.setEnabled(false);
			imgbtnText.setBackgroundResource(R.drawable.diancan_xiaohuibutbg);
			break;
		case 3:
			imgbtnImgs.setEnabled(false);
			imgbtnImgs.setBackgroundResource(R.drawable.diancan_xiaohuibutbg);
			break;
		default:
			break;
		}
    	
    }
    
    public void addRecordCount(int dishesId)
    {
    	frAlready.addRecordCount(dishesId);    	
    }
    
    public void addRecordCount(int dishesId,float prices)
    {
    	frAlready.addRecordCount(dishesId, prices);  
    }
    
    /**
     * Marks the current page directly, then runs YidianTask to mark any other loaded page that
     * holds the same dish id.
     */
    public void setNowPageYidian(String dId)
    {
    	setNowPageYidian(nowPage-1);
    	new YidianTask().execute(dId);
    }

	/**
	 * doInBackground only passes the id through. The work happens in onPostExecute, on the UI
	 * thread, where the fragments can be touched.
	 */
	private class YidianTask extends AsyncTask<String, Integer, String> {
    	@Override
    	protected void onPreExecute() {
    	}
    	@Override
    	protected String doInBackground(String... params) {
    	    return params[0];
    	}

    	@Override
    	protected void onProgressUpdate(Integer... progresses) {
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		FragAdapter fad = (FragAdapter) viewPager.getAdapter();
    		PageBaseFragment fgm;
    		for(int i=0;i<fad.getCount();i++)
    		{
    			// The current page was already marked by setNowPageYidian, so it is skipped.
    			if(i!=nowPage-1)
    			{
    				fgm = (PageBaseFragment)fad.getItem(i);
    				
    				// Only resumed fragments are updated, because those are the ones currently
    				// showing views.
    				if(fgm.isResumed())
    				{    				
	    					// Mode 1 pages carry a single "dishesId", while the other modes carry
	    					// a "dids" list. result must parse as an int.
	    					if(fgm.getArguments() .getInt("type")!=1)
	    					{						
								ArrayList<Integer>  dids= fgm.getArguments().getIntegerArrayList("dids");  
								for (int x = 0; x < dids.size(); x++) {
									if(dids.get(x)==Integer.parseInt(result))
									{
										fgm.setYidian();
										// This break leaves only the id loop, so the scan
										// continues with the next page.
										break;
									}
								}    					
	    					}else
	    					{
	    						if(fgm.getArguments() .getInt("dishesId")==Integer.parseInt(result))
	    						{
	    							fgm.setYidian();
	    							// This break leaves the page loop, so in mode 1 at most one
	    							// other page is marked.
	    							break;
	    						}
	    					}
    				}
    				
    			}
    		}
    	    
    	}

    	@Override
    	protected void onCancelled() {
    		 
    	}
    }
    
    /**
     * Marks the page at a 0-based index. It does nothing when no adapter is set yet or the index
     * is past the last page.
     */
    public void setNowPageYidian(int pageIndex)
    {
    	FragAdapter fad =(FragAdapter) viewPager.getAdapter();
    	if(fad!=null&&pageIndex<fad.getCount())
    	{
	    	PageBaseFragment fgm=(PageBaseFragment)fad.getItem(pageIndex);
	    	fgm.setYidian();
    	}
    	
    }
       
    /**
     * Serves a prebuilt list of fragments. getItem returns the stored instances, which lets
     * YidianTask read their arguments by position.
     */
    class FragAdapter extends FragmentStatePagerAdapter {
		public  List<Fragment> fragments = new ArrayList<Fragment>(); // list of fragment at top activity

		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragAdapter(FragmentManager fm, List<Fragment> fs) {
			super(fm);
			this.fragments = fs;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}   
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.add(0, 1, 1, "员工登录"); 
		menu.add(0, 2, 2, "更新数据"); 
		menu.add(0, 3, 3, "验证&设置"); 	
		menu.add(0, 4, 4, "关于我们"); 
		return true; 		
	} 	
	/**
	 * Menu ids follow onCreateOptionsMenu: 1 opens login, 2 starts an update, 3 opens
	 * ValidateActivity, and 4 opens the about dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	 
		 mediaPlayer2.start();
		 switch (item.getItemId()) {
		 case 1:		
			loginDialog = new LoginDialog(DesktopActivity.this, R.style.myDialogTheme);
			loginDialog.setContentView(R.layout.activity_login_dialog);
			loginDialog.show();
			break;
		 case 2:
				ldDialog = new LoadingDialog(DesktopActivity.this, R.style.myDialogTheme,"正在更新，请稍候...");
				ldDialog.setContentView(R.layout.activity_loading_dialog);
				// The loading dialog must exist before the thread starts, because updateHandler
				// dismisses ldDialog on either result.
				ldDialog.show();	 
				new UpdateThread().start();
			break;		
		 case 3:
			Intent set=new Intent(DesktopActivity.this, ValidateActivity.class);		
			startActivity(set);
			break;		 	 
		 case 4:
			 abDialog = new AboutDialog(DesktopActivity.this, R.style.myDialogTheme);
			 abDialog.setContentView(R.layout.activity_about_us);
			 abDialog.show();		
			break;		
		}
		return false;
	} 
    
    /**
     * Runs the network fetch off the UI thread and hands the result to updateHandler as a message
     * with what = 1.
     */
    class UpdateThread extends Thread {   
        @Override  
        public void run() {  
        	ServerApi api=new ServerApi(DesktopActivity.this);
            Message msg = new Message();  
            msg.what = 1;  
            msg.obj =api.GetPadData ();
            updateHandler.sendMessage(msg);  
        }  
    }  
    @Override
	public void onClick(View arg0) {		
	} 
    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    long firstime = 0;    
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {         
         if (keyCode == KeyEvent.KEYCODE_BACK) {     
              long secondtime = System.currentTimeMillis();     
              // A second back press within 3000 ms of the prompt finishes the activity and ends
              // the process. Otherwise the prompt is shown again and the timer restarts.
              if (secondtime - firstime > 3000) {                                                    
            	   Toast t= Toast.makeText(DesktopActivity.this, "再点一次返回键退出", Toast.LENGTH_LONG);
            	   t.setGravity(Gravity.CENTER, 0, 0); 
            	   t.show();
                  firstime = System.currentTimeMillis();     
                  return true;     
              } else {  
                  finish();  
    			  System.exit(0);      
              }     
         }     
         return false;   
    } 
}
