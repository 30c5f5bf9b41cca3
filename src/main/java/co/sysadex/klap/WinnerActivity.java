/*
 * Shows the winning images of one contest as a list that grows one page at a time as the user
 * scrolls to the bottom. onCreate reads the session credentials from preferences and the contest
 * passed in the intent, then starts AsyncTaskLoadWinners. That task's onPostExecute parses the
 * JSON array into the static winnerImagesList, and loadContestImagesAdapter inflates rows only for
 * the page just added. pageRequest and enabled_request are shared between the loader and the
 * scroll listener, so a new page is requested only after the previous request has finished. Each
 * row can share its image, open the owner's profile screen, show a quick profile dialog through
 * AsyncTaskLoadUser, or report the photo through two shared dialogs and AsyncTaskDoReport.
 */
package co.sysadex.klap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerActivity extends ActionBarActivity {

    /**
     * Public key for a contest extra; onCreate reads its contest under
     * MenuActivity.RESULT_CONTEST_OBJECT instead of this field.
     */
    public static String RESULT_CONTEST_OBJECT="result_contest_object";
    /**
     * Default for every string read from USER_DATA, so an absent key yields this value instead of
     * null.
     */
    private static final String TOKEN_NULL = "";
    /**
     * Holds every image loaded so far across all pages. onCreate replaces it with an empty list,
     * the loader replaces it again when page 0 arrives, and each later page is appended to it.
     */
    public static ArrayList<ContestImage> winnerImagesList=null;
    Contest obj_contest;

    String fb_email="";
    String fb_id="";
    String from_activity="";
    /**
     * Number of pages already received and rendered. The request asks for pageRequest+1, and the
     * counter only grows after a non-empty page is added, so an empty response makes the next
     * scroll ask for the same page again.
     */
    int pageRequest=0;
    /**
     * Page size that loadContestImagesAdapter assumes when it works out which list entries are
     * new.
     */
    int base_page=20;
    /**
     * Gate for scroll-triggered loading. It is false until the first load finishes, set true at
     * the end of every AsyncTaskLoadWinners, and cleared whenever the scroll reaches the bottom.
     */
    boolean enabled_request=false;

    TextView titleContest;
    TextView text_one_place;
    TextView txt_time_left;

    ActionBar actionBar;
    ImageView img_back_activity;

    View viewActionBar;

    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    String session_token;
    String session_email;
    String session_username;
    boolean session_confirmed;
    boolean session_receive_notifications;
    String session_user_id;



    LinearLayout listviewWinnerImages;

    ImageView loaderImage;
    ProgressDialog progressDialog;
    private AnimationDrawable animation;

    MyScrollView scrollView;
    ArrayList<View> scrollItems;

    Dialog dialog_report1;
    Dialog dialog_report2;
    Dialog dialog_profile;

    private RadioGroup radioSubjectGroupReport;
    private RadioButton radioSubjectSelected;


    /**
     * Id of the image whose report link was used last; it is set when the text in the first report
     * dialog is tapped and read by the send button of the second dialog.
     */
    String flagImageId;

    String google_analytics_enabled="";
    /**
     * Both fields are static and only assigned when google_analytics_enabled is "yes"; every use
     * below checks the same flag first.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);

        google_analytics_enabled=getResources().getString(R.string.google_analytics_enabled);
        if(google_analytics_enabled.equals("yes")){
            analytics = GoogleAnalytics.getInstance(this);
            // Hits are batched and dispatched every 1800 seconds (30 minutes) instead of at once.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.setScreenName("InsideWinnersContest");
        }

        // Decoding the loader animation can run out of memory. The error is caught so the screen
        // still opens, but then animation stays null and the loader shows without it.
        try{
            loaderImage=(ImageView) findViewById(R.id.img_loader);
            loaderImage.setBackgroundResource(R.drawable.request_animation);
            animation = (AnimationDrawable) loaderImage.getBackground();
        }
        catch(OutOfMemoryError e){
            Log.e("OutOfMemoryError","progressDialog=OutOfMemoryError="+ e.toString());
        }

        // The custom action bar layout holds the back arrow that is wired up at the end of
        // onCreate.
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar_main);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));


        // The token and email read here authenticate every REST call made by the three tasks
        // below, and the user id decides which share text is used.
        settings = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        editor = settings.edit();

        session_token=settings.getString("TOKEN", TOKEN_NULL);
        session_email=settings.getString("EMAIL", TOKEN_NULL);
        session_username=settings.getString("USERNAME", TOKEN_NULL);
        session_confirmed=settings.getBoolean("CONFIRMED", false);
        session_receive_notifications=settings.getBoolean("NOTIFICATIONS", false);
        session_user_id=settings.getString("USERID", TOKEN_NULL);


        progressDialog= MyCustomProgressDialog.ctor(this);

        winnerImagesList=new ArrayList<ContestImage>();
        listviewWinnerImages=(LinearLayout) findViewById(R.id.listWinners);
        listviewWinnerImages.setScrollContainer(false);

        scrollView=(MyScrollView) findViewById(R.id.scrollView);

        scrollItems = new ArrayList<View>();
        setScrollListeners();


        // The three dialogs are built once and reused by every row; their content is set here so
        // that rows can find child views such as the report text and the send button.
        dialog_report1  = new Dialog(this);
        dialog_report1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report1.setContentView(R.layout.dialog_report_photo1);

        dialog_report2  = new Dialog(this);
        dialog_report2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report2.setContentView(R.layout.dialog_report_photo2);

        dialog_profile  = new Dialog(this);
        dialog_profile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_profile.setContentView(R.layout.dialog_profile_user);

        Bundle extras = getIntent().getExtras();

        // Only callers tagged "activity_menu" or "menu_notifications" get the header filled and
        // the first page requested; any other tag leaves the screen empty.
        if (getIntent().getExtras() != null) {
            from_activity=getIntent().getStringExtra("from_calling");
            Log.w("CONTESTACTIVITY"," EXTRAS DIFERENTE DE NULL === fromcalling????" + from_activity);
            obj_contest= (Contest) extras.getSerializable(MenuActivity.RESULT_CONTEST_OBJECT);
            from_activity=extras.getString("from_calling");

            if(from_activity.equals("activity_menu") || from_activity.equals("menu_notifications") ){

                Log.w("CONTESTACTIVITY","fromMenuActivty-ContestID="+ obj_contest.getId());

                titleContest=(TextView) findViewById(R.id.title_contest);
                titleContest.setText(obj_contest.getName());

                text_one_place=(TextView) findViewById(R.id.text_one_place);

                Log.w("CONTESTACTIVITY","price-objcontest="+ obj_contest.getPrice());

                // Each header line joins a localized label, ": " and the contest value, so label
                // "L" and price "P" give "L: P".
                String val=getResources().getString(R.string.one_place_win)+": "+obj_contest.getPrice();
                text_one_place.setText(val);

                String t_left=getResources().getString(R.string.time_left)+": "+obj_contest.getTime_left();

                txt_time_left=(TextView) findViewById(R.id.time_left);
                txt_time_left.setText(t_left);

                // Requests the first page; the task's constructor shows the loader before the
                // background work begins.
                new AsyncTaskLoadWinners().execute();



            }else{
                Log.w("CONTESTACTIVITY","fromNoMenuActivty");
            }
        }

        // The back arrow in the custom action bar acts like the system back button.
        img_back_activity=(ImageView) actionBar.getCustomView().findViewById(R.id.arrow_back);
        img_back_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("WinnerACTIVITY", "onBack");
                onBackPressed();
            }
        });
    }

    /**
     * The null check is needed because animation stays null when decoding the loader ran out of
     * memory; the image is still hidden or shown either way.
     */
    public void loaderDismiss(){
        if(animation!=null)
            animation.stop();
        loaderImage.setVisibility(View.GONE);
    }
    public void loaderStart(){
        if(animation!=null)
            animation.start();
        loaderImage.setVisibility(View.VISIBLE);
    }

    /**
     * Paging is driven by MyScrollView: lifting the finger starts its scroller task, and the
     * stopped callback then checks whether the content has reached the bottom.
     */
    public void setScrollListeners(){
        scrollView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Log.i("MyScrollView", "scroll up");
                    scrollView.startScrollerTask();

                }
                // Returning false leaves the event to the scroll view itself, so normal scrolling
                // keeps working.
                return false;
            }
        });

        scrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {

                // canScrollVertically(1) is false when no content lies below, which means the end
                // of the list is on screen.
                if(!scrollView.canScrollVertically(1)){//Scroll DOWN

                    Log.e("peticionScrool","scroll-llegofondo");// Aqui Disparo la peticion para traer más imagenes
                    if(enabled_request){
                        if(google_analytics_enabled.equals("yes")){
                            try{
                                tracker.setScreenName("Scroll_from_winners_contest");
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("UX")
                                        .setAction("scroll")
                                        .setLabel("scroll_new_request_from_winners_contest")
                                        .build());
                            }catch(Exception ex){
                                Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics="+ ex.toString());
                            }
                        }

                        new AsyncTaskLoadWinners().execute();
                    }
                    // Cleared even when no request was started; only the end of
                    // AsyncTaskLoadWinners turns it back on.
                    enabled_request=false;
                }
                if(!scrollView.canScrollVertically(-1)){ // Scroll UP
                    Log.e("peticionScrool","scroll-llegoParteSuperior");

                }
            }
        });
    }

    /**
     * Returns true when any part of the view is on screen. getLocalVisibleRect overwrites the
     * rectangle filled from the scroll view's hit bounds, so the result depends only on the view's
     * own visibility.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (view.getLocalVisibleRect(scrollBounds)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Fills the shared profile dialog from the object built by AsyncTaskLoadUser and shows it. Any
     * exception outside the JSON reads is printed, and then the dialog is not shown.
     */
    public void loadDataUser(JSONObject user){
        try{
            ImageView image_profile=(ImageView) dialog_profile.findViewById(R.id.img_profile);
            TextView t_username=(TextView) dialog_profile.findViewById(R.id.t_username);
            TextView t_instagram=(TextView) dialog_profile.findViewById(R.id.t_instagram);
            TextView t_klaps_given=(TextView) dialog_profile.findViewById(R.id.t_klaps_given);
            TextView t_klaps_received=(TextView) dialog_profile.findViewById(R.id.t_klaps_received);

            Button btn_close=(Button) dialog_profile.findViewById(R.id.btn_close);

            // Fields are read in order; a missing key stops the remaining reads, but the dialog is
            // still shown with whatever was already set.
            try{

                if(!user.getString("image").equals("") && user.getString("image")!=null){

                    // The same icon serves as the placeholder while the image loads and as the
                    // error image.
                    Picasso.with(this).load(user.getString("image")).placeholder(R.drawable.ic_profile_white).error(R.drawable.ic_profile_white).into(image_profile);
                }

                t_username.setText(user.getString("username"));
                t_instagram.setText(user.getString("instagram"));
                t_klaps_given.setText(user.getString("klap_given"));
                t_klaps_received.setText(user.getString("klap_received"));

            }catch(JSONException e){
                e.printStackTrace();
            }


            // The listener is set again on every call and replaces the previous one on the shared
            // dialog.
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_profile.dismiss();
                }
            });

            dialog_profile.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void loadContestImagesAdapter(){

        LayoutInflater inflater = LayoutInflater.from(this);

        // Only the page just appended is rendered. For example, with pageRequest 1 and 33 entries,
        // temp_i is 20 and temp_size 40; (33-20)%20 is 13, so temp_size becomes 33 and rows 20 to
        // 32 are added. With exactly 40 entries the remainder is 0 and rows 20 to 39 are added.
        int temp_i=pageRequest*base_page;
        int temp_size=temp_i+base_page;

        // A partial last page only adds the items actually received
        if((winnerImagesList.size()-temp_i)%base_page!=0)
            temp_size=winnerImagesList.size();

        for(int i=temp_i;i<temp_size;i++) {
            View view = inflater.inflate(R.layout.listview_winner_item, listviewWinnerImages, false);

            ContestImage listElement=winnerImagesList.get(i);


            ImageView img_main= ((ImageView) view.findViewById(R.id.img_contest_main));
            // NO_CACHE skips Picasso's memory-cache lookup for these large images, so each one is
            // fetched again instead of being taken from RAM.
            Picasso.with(this).load(listElement.getSource()).placeholder(R.drawable.img_preload).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_main);

            ImageView img_user=((ImageView) view.findViewById(R.id.img_user));


            TextView t_share=((TextView) view.findViewById(R.id.text_share));
            // The share sends whatever bitmap img_main is showing when tapped; when
            // getLocalBitmapUri returns null, nothing is shared.
            t_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(google_analytics_enabled.equals("yes")){
                        try{
                            tracker.setScreenName("Share_photo_from_winners_contest_" + listElement.getTitle());
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UX")
                                    .setAction("click")
                                    .setLabel("share_photo_from_winners_contest")
                                    .build());
                        }catch(Exception ex){
                            Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics="+ ex.toString());
                        }
                    }


                    Uri bmpUri  = getLocalBitmapUri(img_main);
                    String url_app_web=getResources().getString(R.string.url_app_web);
                    String text_share2=getResources().getString(R.string.text_type2_content);
                    String text_content_general=text_share2+"\n"+url_app_web;


                    if(bmpUri!=null){
                        Intent intent3 = new Intent(android.content.Intent.ACTION_SEND);

                        // A viewer sharing someone else's photo sends only the web link; the
                        // photo's owner also gets the promotional text before the link.
                        if(!session_user_id.equals(listElement.getUser_id())){

                            intent3.putExtra(android.content.Intent.EXTRA_TEXT, "\n"+url_app_web);
                        }else{
                            intent3.putExtra(android.content.Intent.EXTRA_TEXT, text_content_general);
                        }
                        intent3.putExtra(android.content.Intent.EXTRA_SUBJECT, "known Klap");

                        // The image MIME type together with EXTRA_STREAM lets the chooser offer
                        // apps that accept an image attachment.
                        intent3.setType("image/*");
                        intent3.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);

                        startActivity(Intent.createChooser(intent3, "Share"));
                    }
                }
            });



            // The avatar is only loaded for a non-empty URL; otherwise the view keeps the image
            // from its layout.
            if(listElement.getUser_image()!=null && !listElement.getUser_image().equals("")){
                String user_img=getResources().getString(R.string.local)+listElement.getUser_image();
                Picasso.with(this).load(listElement.getUser_image()).placeholder(R.drawable.ic_profile_white).error(R.drawable.ic_profile_white).into(img_user);

            }
            img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar fetches the owner's profile and shows it in the shared
                    // profile dialog, while tapping the profile area opens ProfileOtherActivity.
                    new AsyncTaskLoadUser(listElement.getUser_id()).execute();
                }
            });

            TextView nameContest=((TextView) view.findViewById(R.id.title_contest));
            nameContest.setText(listElement.getTitle());

            TextView value_rank=(TextView) view.findViewById(R.id.value_rank);
            value_rank.setText(listElement.getRank());

            TextView  klaps=(TextView) view.findViewById(R.id.klaps);
            klaps.setText(listElement.getClaps());


            LinearLayout ll_content_profile=(LinearLayout) view.findViewById(R.id.ll_content_profile);
            ll_content_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //GOOGLEANALYTICS
                    if(google_analytics_enabled.equals("yes")){
                        try{
                            tracker.setScreenName("View_profile_from_contest_active");
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UX")
                                    .setAction("click")
                                    .setLabel("view_profile_from_contest_active")
                                    .build());

                        }catch(Exception ex){
                            Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics="+ ex.toString());
                        }
                    }
                    Intent intent =  new Intent(WinnerActivity.this, ProfileOtherActivity.class);
                    intent.putExtra("user_id", listElement.getUser_id());

                    // The visited user id is also stored in preferences. commit writes
                    // synchronously, so the value is saved before the next activity starts.
                    editor.putString("USERID_TO_VISIT", listElement.getUser_id());
                    editor.commit();

                    startActivityForResult(intent, 1);
                }
            });



            LinearLayout linear_report=((LinearLayout) view.findViewById(R.id.linear_report));
            // The first report dialog is shared. Its text listener is replaced each time a row's
            // report link is tapped, so tapping the text records that row's id in flagImageId
            // before the second dialog opens.
            final TextView text_report=(TextView) dialog_report1.findViewById(R.id.text_report);
            linear_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    text_report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            flagImageId=listElement.getId();

                            dialog_report2.show();
                            dialog_report1.dismiss();

                        }
                    });
                    dialog_report1.show();
                }
            });

            // Every row binds the same radio group and the same send button of the second dialog,
            // so the listener from the last row built is the one in effect. It reads flagImageId
            // rather than the button tag, which ties the report to the row whose link was used.
            radioSubjectGroupReport = (RadioGroup) dialog_report2.findViewById(R.id.radioGroup1);

            ImageView img_btn_send_report=(ImageView) dialog_report2.findViewById(R.id.img_btn_send);
            img_btn_send_report.setTag(listElement.getId());
            img_btn_send_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.getTag().toString();
                    int idSubjectSelected;

                    idSubjectSelected = radioSubjectGroupReport.getCheckedRadioButtonId();

                    // getCheckedRadioButtonId returns -1 when no reason is selected, so the user
                    // is told to pick one and nothing is sent.
                    if (radioSubjectGroupReport.getCheckedRadioButtonId() == -1) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_selected_item_report), Toast.LENGTH_SHORT).show();
                    } else {

                        radioSubjectSelected = (RadioButton) dialog_report2.findViewById(idSubjectSelected);

                        // Clearing the check makes the next report start with no reason chosen;
                        // the label of the chosen button is what gets sent as the message.
                        radioSubjectGroupReport.clearCheck();

                        new AsyncTaskDoReport(flagImageId, (String) radioSubjectSelected.getText()).execute();

                        dialog_report2.dismiss();

                    }
                }
            });

            listviewWinnerImages.addView(view);
        }
    }

    /**
     * Writes the displayed bitmap as a PNG file in the public Downloads folder, named with the
     * current time in milliseconds, and returns a file Uri for sharing. It returns null when the
     * drawable is not a BitmapDrawable or the write throws an IOException.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        Uri bmpUri=null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads directory if it does not exist yet, before the stream is
            // opened.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_winner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts a report for one image with the chosen reason and the session credentials, then shows
     * the server's "message" as a toast.
     */
    public class AsyncTaskDoReport extends AsyncTask<String, Integer, JSONObject> {

        String id_img=null;
        String message=null;

        public AsyncTaskDoReport(String _id_img,String _message){
            id_img=_id_img;
            message=_message;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("images/"+id_img+"/reported.json", WinnerActivity.this);
            try {

                api.AddParam("id", id_img);
                api.AddParam("message", message);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                // On a network failure Execute throws an IOException; every failure path ends by
                // returning null, and onPostExecute passes that null to APIErrorsHandler.
                String response = api.Execute(RestClient.RequestMethod.POST);
                return new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskDoReport", "JSON Exception... Bad Json Response");
            }catch (IOException e) {
                Log.e("AsyncTaskDoReport", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(WinnerActivity.this);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskDoReport", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(WinnerActivity.this);
            // Only a result that APIErrorsHandler accepts is read; otherwise the failure is just
            // logged.
            boolean valid_result=apiErrorsHandler.checkResultForJSONObject(result, "","");
            if(valid_result){
                Log.i("ContestActivity",  "Resultado Reported ======= "+result+"----------------");
                Log.i("ContestActivity",  "Resultado Reported size======= "+result.length());
                String result_message="";
                try {
                    result_message=result.getString("message");

                    Toast.makeText(getApplicationContext(), result_message, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else{
                Log.e("AsyncTaskDoReport", "====  Respuesta no valida");
            }
        }

    }

    /**
     * Fetches one user's profile by id, and onPostExecute hands it to loadDataUser.
     */
    public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject> {

        String id_user=null;

        public AsyncTaskLoadUser(String _id_user){
            id_user=_id_user;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("users/"+id_user+".json", WinnerActivity.this);
            try {

                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);
                return new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskLoadUser", "JSON Exception... Bad Json Response");
            }catch (IOException e) {
                Log.e("AsyncTaskLoadUser", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(WinnerActivity.this);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskLoadUser", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(WinnerActivity.this);

            boolean valid_result=apiErrorsHandler.checkResultForJSONObject(result, "","");
            if(valid_result){
                Log.i("AsyncTaskLoadUser",  "result_user======= "+result+"----------------");

                // Copies exactly the five keys that loadDataUser reads. A missing key throws
                // before loadDataUser is called, so in that case no dialog appears.
                JSONObject current_user=new JSONObject();

                Log.i("AsyncTaskLoadUser",  "result_userSIZE======= "+result.length());

                try {
                    JSONObject user = result.getJSONObject("user");

                    current_user.put("instagram", user.getString("instagram"));
                    current_user.put("klap_received", user.getString("klap_received"));
                    current_user.put("username", user.getString("username"));
                    current_user.put("klap_given", user.getString("klap_given"));
                    current_user.put("image", user.getString("image"));

                    loadDataUser(current_user);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("AsyncTaskLoadUser",  "current_user="+current_user.toString());

            }
            else{
                Log.e("AsyncTaskLoadUser",  "====  Respuesta no valida");
            }
        }

    }

    /**
     * Fetches one page of this contest's images and renders it.
     */
    public class AsyncTaskLoadWinners extends AsyncTask<String, Integer, JSONArray> {

        ProgressDialog progress;

        /**
         * The constructor runs on the thread that creates the task, here the UI thread, so the
         * loader is visible before the request starts.
         */
        public AsyncTaskLoadWinners() {

            loaderStart();

        }

        @Override
        public JSONArray doInBackground(String... params) {
            RestClient api = new RestClient("images.json", WinnerActivity.this);
            try {

                // Server pages count from 1, while pageRequest counts the pages received; after
                // two pages pageRequest is 2 and the request asks for page 3.
                api.AddParam("page", String.valueOf(pageRequest+1));
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                // obj_contest is only assigned in onCreate, and this task is only started after
                // the contest has been read there.
                api.AddParam("contest_id", obj_contest.getId());

                String response = api.Execute(RestClient.RequestMethod.GET);
                return new JSONArray(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskLoadWinners", "JSON Exception... Bad Json Response");
            }catch (IOException e) {
                Log.e("AsyncTaskLoadWinners", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(WinnerActivity.this);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskLoadWinners", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Re-enabled after every completion, whether the page was empty, failed or succeeded,
            // so reaching the bottom again retries.
            enabled_request=true;
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(WinnerActivity.this);

            boolean valid_result=apiErrorsHandler.checkResultForJSONArray(result, "","");
            if(valid_result){
                Log.i("WinnerActivity", "winnerONLY="+result);

                if(result.length()>0){
                    // The first page starts a fresh list so its entries begin at index 0, matching
                    // temp_i = 0 in loadContestImagesAdapter.
                    if(pageRequest==0)
                        winnerImagesList=new ArrayList<ContestImage>();

                    for(int i=0;i<result.length();i++){

                        // If an element is not an object, this empty object remains and every read
                        // below fails, which yields an image made of default values.
                        JSONObject contestImageItem=new JSONObject();
                        try {
                            contestImageItem = result.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String id =null;
                        String rank =null;
                        String title =null;
                        String rank_status =null;
                        String source =null;
                        String views =null;
                        String claps =null;

                        String user_id =null;
                        String user_image =null;
                        String username =null;
                        String last_claps =null;
                        boolean clapped =false;
                        boolean is_boosted =false;
                        int medal=0;

                        JSONObject userContest=new JSONObject();

                        // Fields are read in order; a missing key stops the remaining reads, and
                        // the image is still added with null, false or 0 for the rest. For
                        // example, a missing "medal" leaves medal at 0 and all user fields null.
                        // last_claps is never read and stays null.
                        try {
                            id=contestImageItem.getString("id");
                            rank=contestImageItem.getString("rank");
                            title=contestImageItem.getString("title");
                            rank_status=contestImageItem.getString("rank_status");
                            source=contestImageItem.getString("source");
                            views=contestImageItem.getString("views");
                            claps=contestImageItem.getString("claps");
                            medal=contestImageItem.getInt("medal");

                            userContest = contestImageItem.getJSONObject("user");
                            user_id=userContest.getString("id");
                            user_image=userContest.getString("image");
                            username=userContest.getString("username");

                            clapped=contestImageItem.getBoolean("clapped");
                            is_boosted=contestImageItem.getBoolean("is_boosted");



                        } catch (JSONException contestExeption) {
                            Log.e("Contests contestExeption=",contestExeption.getMessage());
                        }

                        ContestImage theContestImage= new ContestImage(id,rank,title,rank_status,source,views,claps,
                                user_id,user_image,username,clapped,is_boosted,last_claps,medal);
                        // New entries are appended after the earlier pages, so
                        // loadContestImagesAdapter finds them starting at pageRequest*base_page.
                        winnerImagesList.add(theContestImage);
                    }
                    loadContestImagesAdapter();

                    // The counter is incremented only after rendering, because
                    // loadContestImagesAdapter uses the old value to find where the new page
                    // starts.
                    pageRequest+=1;
                }
            }
            // The loader is hidden whatever the outcome, including invalid or empty results.
            loaderDismiss();
        }

    }

}
