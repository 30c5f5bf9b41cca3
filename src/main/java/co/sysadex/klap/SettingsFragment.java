/*
 * Shows the signed-in user's settings screen and sends the actions chosen there to the server.
 * onCreateView reads the session values from the "USER_DATA" preferences, builds the contact,
 * suggestion and terms dialogs once, wires a click listener for each option row, and starts a
 * background fetch of the terms text. Contact and suggestion messages go through
 * AsyncTaskSuggestContact, and the notifications switch goes through AsyncTaskUpdateNotification;
 * both post the stored email and token to a user-scoped JSON path through RestClient. Logout
 * clears every stored preference, relaunches the app's launch activity and signs out of Facebook.
 * The context field set in onAttach must exist before onCreateView runs, and the fragment
 * lifecycle provides that order.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose whole UI is built in onCreateView; its fields hold the views, dialogs and session
 * values that the listeners and inner tasks share after that method returns.
 */
public class SettingsFragment extends Fragment {
    /**
     * Root inflated from fragment_settings and returned from onCreateView; every option row is
     * looked up inside it.
     */
    View viewSettings;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_ARTICLES_NUMBER = "options_number";
    private final String LOG_TAG = SettingsFragment.class.getSimpleName();

    //Views
    LinearLayout option_profile, option_howitworks, option_contact_us, option_suggest, option_share, option_logout, option_terms_conditions;
    /**
     * Toggle bound to the NOTIFICATIONS preference; its listener is attached only after its
     * initial state has been set.
     */
    Switch optionNotifications;
    View howitworks_template;
    Dialog dialog_contact_us;
    Dialog dialog_suggest;
    ActionBar actionBar;
    /**
     * Container of the main option list; validateView hides it while the how-it-works template is
     * showing.
     */
    LinearLayout content_settings;
    //
    // Current Option - This help to know which view is active
    //
    String option_active = "main";


    SharedPreferences settings;
    /**
     * Editor taken once from settings and shared by logout, which clears it, and by
     * AsyncTaskUpdateNotification, which writes NOTIFICATIONS; each change is committed right
     * away.
     */
    public SharedPreferences.Editor editor;
    /**
     * Session values copied from preferences in onCreateView; the tasks read email, token and user
     * id from these copies, so later changes to the stored values are not seen until the view is
     * built again.
     */
    String session_token, session_email, session_username, session_user_id, fb_email = "", fb_id = "";
    boolean session_confirmed, session_receive_notifications;
    /**
     * Created in onCreateView, shown by each AsyncTaskUpdateNotification constructor and dismissed
     * in that task's onPostExecute.
     */
    ProgressDialog progressDialog;
    String text_content2, text_content1;
    String text_content_general;
    /**
     * Activity saved in onAttach; the code here casts it to Activity for dialogs, toasts, the
     * error handler and finishing on logout.
     */
    Context context;
    TextView title_action_bar;
    View viewActionBar;
    View currentView;
    /**
     * Default for a missing TOKEN key, so session_token holds this value rather than null when no
     * token is stored.
     */
    private static final String TOKEN_NULL = "";
    Button btn_close;
    /**
     * Read from a string resource in onCreateView; every analytics call here runs only when it
     * equals "yes".
     */
    String google_analytics_enabled = "";
    WebView webviewTermsUse, webViewprivacyPolicy;
    Dialog dialog_terms_and_policy;
    /**
     * Copied from the static MenuActivity.tracker when the fragment object is built; if that field
     * is null at that moment, each tracker call throws and is caught by the catch of Exception
     * around it.
     */
    Tracker tracker = MenuActivity.tracker;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SettingsFragment newInstance(Bundle bundle) {
        // The bundle must be non-null and should hold ARG_ARTICLES_NUMBER, because onCreateView
        // reads that int from getArguments() to pick the title; a missing key reads as 0.
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Resource read each time the view is built, so the analytics switch comes from the app's
        // resources, not from anything the user sets.
        google_analytics_enabled = getResources().getString(R.string.google_analytics_enabled);

        if (google_analytics_enabled.equals("yes")) {
            try {
                tracker.setScreenName("Settings");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }catch (Exception ex)
            {
                Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
            }
        }

        // All session data lives in the private USER_DATA file; the editor is taken here so
        // listeners and tasks write through the same object.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        text_content1 = getResources().getString(R.string.text_type2_title);
        text_content2 = getResources().getString(R.string.text_type2_content);

        // Share text is the title and content strings joined with no separator; for example
        // "Title" and "Body" give "TitleBody".
        text_content_general = text_content1 + text_content2;

        // Each read falls back to an empty string or false, so a store with no session gives empty
        // email, token and user id rather than null.
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");

        // Built here, before any AsyncTaskUpdateNotification can be constructed, because that
        // constructor calls show() on it.
        progressDialog = MyCustomProgressDialog.ctor(getActivity());

        Log.e("suggest", "settingsConfirmed=" + session_confirmed);

        viewSettings = inflater.inflate(R.layout.fragment_settings, container, false);

        //TextView that inform you that you need to activate you account on settings
        TextView alert_comfirmed = (TextView) viewSettings.findViewById(R.id.alert_comfirmed);

        // The unconfirmed-account notice is hidden only for confirmed users; otherwise it keeps
        // the visibility set in the layout.
        if (session_confirmed == true) {
            alert_comfirmed.setVisibility(View.GONE);
        }

        //Actividad actual que estamos viendo, en este caso settings
        int i = getArguments().getInt(ARG_ARTICLES_NUMBER);

        //Options for actionbar of settings
        String article = getResources().getStringArray(R.array.Tags)[i];

        //encontrar el titulo del action bar
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The host must already have set a custom action bar view that contains label_title_app,
        // or this lookup runs on a null view.
        viewActionBar = actionBar.getCustomView();
        title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);

        // Configurar el título.
        getActivity().setTitle(article);

        //
        //Loaddialogs initial parameters
        //
        //dialog_contact_us
        dialog_contact_us = new Dialog(getActivity());
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content has been added; every dialog here keeps that order.
        dialog_contact_us.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_contact_us.setContentView(R.layout.dialog_contact_us);

        //dialog_suggest_new_contest
        dialog_suggest = new Dialog(getActivity());
        dialog_suggest.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_suggest.setContentView(R.layout.dialog_suggest_new_contest);

        //
        // INFLATERS (Content templates) - Obtain your content inflater / fragment content
        //

        //content main screen settings content
        option_profile = (LinearLayout) viewSettings.findViewById(R.id.option_profile);
        option_howitworks = (LinearLayout) viewSettings.findViewById(R.id.option_how_it_works);
        option_contact_us = (LinearLayout) viewSettings.findViewById(R.id.option_contact_us);
        option_suggest = (LinearLayout) viewSettings.findViewById(R.id.option_suggest);

        content_settings = (LinearLayout) viewSettings.findViewById(R.id.content_settings);
        //buttons
        option_share = (LinearLayout) viewSettings.findViewById(R.id.option_share);
        option_terms_conditions = (LinearLayout) viewSettings.findViewById(R.id.option_terms_conditions);
        option_logout = (LinearLayout) viewSettings.findViewById(R.id.option_logout);
        //how it works content
        howitworks_template = viewSettings.findViewById(R.id.how_it_works_template);
        //Fin INFLATERS (Content templates) - Obtain your content inflater / fragment content

        optionNotifications = (Switch) viewSettings.findViewById(R.id.swicht_notifications);

        // Uses context rather than getActivity(); both refer to the attached activity at this
        // point because onAttach runs before onCreateView.
        dialog_terms_and_policy = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog_terms_and_policy.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_terms_and_policy.setContentView(R.layout.dialog_terms_and_policy);

        webviewTermsUse = (WebView) dialog_terms_and_policy.findViewById(R.id.webViewTermsUse);
        webViewprivacyPolicy = (WebView) dialog_terms_and_policy.findViewById(R.id.webViewTermsPolicy);
        webviewTermsUse.getSettings().setJavaScriptEnabled(true);
        // Loads fixed HTML so the terms view has content before the server reply below replaces
        // it.
        webviewTermsUse.loadData("<html><h1>TermsUse</h1></html>", "text/html", "utf-8");
        webviewTermsUse.getSettings().setBuiltInZoomControls(true);

        webViewprivacyPolicy.getSettings().setJavaScriptEnabled(true);
        webViewprivacyPolicy.loadDataWithBaseURL(null, "<html><h1>PolicyPrivacity</h1></html>", "text/html", "utf-8", null);
        webViewprivacyPolicy.getSettings().setBuiltInZoomControls(true);

        //se obtiene la informacion de los terminos y condiciones
        new GetInformation(this.context) {
            @Override
            protected void onPostExecute(JSONObject result) {
                // The handler's check decides whether result is usable; only then are the terms
                // and policy fields copied and the terms HTML loaded. A reply missing either key
                // makes get throw JSONException, which is printed and leaves the earlier HTML in
                // place.
                if (new APIErrorsHandler((Activity) SettingsFragment.this.context).checkResultForJSONObject(result, "", "")) {
                    Log.w("LOADIMAGECLASS", "resultTerms=" + result.toString());
                    JSONObject detailInformation = new JSONObject();
                    try {
                        detailInformation.put("terms", result.get("terms"));
                        detailInformation.put("policy", result.get("policy"));

                        webviewTermsUse.loadData(detailInformation.getString("terms"), "text/html", "utf-8");
                        webviewTermsUse.getSettings().setBuiltInZoomControls(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w("LOADIMAGECLASS", "Imagen no cargada");
                }


            }
        }.execute();

        // Close only dismisses the dialog; the dialog and its web views are kept and reused the
        // next time the row is tapped.
        btn_close = (Button) dialog_terms_and_policy.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_terms_and_policy.dismiss();
            }
        });


        //
        //Content settings Screen Buttons
        //

        //Button to open terms and conditions dialog window option_terms_conditions
        option_terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog holds both web views; each opening of this row shows the terms view
                // and hides the policy view.
                dialog_terms_and_policy.show();
                webviewTermsUse.setVisibility(View.VISIBLE);
                webViewprivacyPolicy.setVisibility(View.GONE);

            }
        });


        //Profile option does nothing yet
        option_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Button to show the how it works content
        option_howitworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // option_active is set before validateView reads it; the action bar hidden here is
                // shown again only by the template's back arrow.
                option_active = "howitworks";
                actionBar.hide();
                currentView = validateView(option_active);
            }
        });


        //Button to open the contact us dialog
        option_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each opening sets the send button's listener again, which replaces the previous
                // one, so one tap sends at most one request.
                option_active = "contactus";

                dialog_contact_us.show();

                final EditText field_message = (EditText) dialog_contact_us.findViewById(R.id.field_message);
                ImageView img_btn_send_report = (ImageView) dialog_contact_us.findViewById(R.id.img_btn_send);
                img_btn_send_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("ContacUs", "contactUsBTNSEND-message=" + field_message.getText());

                        String message = field_message.getText().toString();
                        String subject = null; //no subject: the task sends the subject id 2

                        // Whitespace-only input trims to "", so for example "   " shows the
                        // empty-message toast and sends nothing; in both branches the dialog is
                        // dismissed afterwards.
                        if (message.trim().equals("") || message.trim().length() == 0 || message.trim().isEmpty()) {
                            Toast.makeText(context, getResources().getString(R.string.mmessage_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            //envio de sugerencia...
                            new AsyncTaskSuggestContact(session_user_id, subject, message).execute();
                        }
                        dialog_contact_us.dismiss();
                    }

                });
            }
        });

        //Button to log out and relaunch the app
        option_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics event is sent before the preferences are cleared, while the fragment
                // is still fully in place.
                if (google_analytics_enabled.equals("yes")) {
                    try {
                        tracker.setScreenName("Logout_from_settings");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("UX")
                                .setAction("click")
                                .setLabel("logout_from_settings")
                                .build());
                    }catch (Exception ex)
                    {
                        Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
                    }
                }


                option_active = "logout";

                //remove alls shared preferences...
                editor.clear();
                // commit() writes synchronously, so the relaunched activity already finds
                // USER_DATA empty, TOKEN, EMAIL and NOTIFICATIONS included.
                editor.commit();

                //relaunch activity...
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());

                // The package must declare a launch activity, or getLaunchIntentForPackage returns
                // null. FLAG_ACTIVITY_CLEAR_TOP brings an existing launch activity to the front
                // and finishes those above it; the current activity is then finished explicitly.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                ((Activity) context).finish();

                // Facebook sign-out runs last, after the relaunch has been started, through the
                // static helper below.
                callFacebookLogout(context);

            }

        });

        option_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (google_analytics_enabled.equals("yes")) {
                    try {
                        tracker.setScreenName("invite_friends_from_settings");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("UX")
                                .setAction("click")
                                .setLabel("invite_friends_from_settings")
                                .build());
                    }catch (Exception ex)
                    {
                        Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
                    }
                }

                option_active = "share";
                // The stream is an android.resource URI naming the app's own mipmap icon, so
                // sharing writes no file.
                Uri bmpUri = Uri.parse("android.resource://co.sysadex.klap/mipmap/klap_icon");
                if (bmpUri != null) {
                    // Construct a ShareIntent with link to image
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    String message = text_content_general;
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "known Klap Subject");
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // Launch sharing dialog for image
                    startActivity(Intent.createChooser(intent, "Share image using"));

                }

            }
        });

        //Button to open the suggest new contest dialog
        option_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as contact us, except that the user types the subject and it is sent
                // as text.
                option_active = "suggest";
                dialog_suggest.show();

                final EditText field_message = (EditText) dialog_suggest.findViewById(R.id.field_message);
                final EditText field_subject = (EditText) dialog_suggest.findViewById(R.id.field_subject);
                ImageView img_btn_send_report = (ImageView) dialog_suggest.findViewById(R.id.img_btn_send);
                img_btn_send_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("suggest", "suggestBTNSEND-subject=" + field_subject.getText());
                        Log.e("suggest", "suggestBTNSEND-message=" + field_message.getText());
                        String subject = field_subject.getText().toString();
                        String message = field_message.getText().toString();


                        // Only the message is checked; an empty subject is still passed as an
                        // empty string, not as null, so the task sends it unchanged.
                        if (message.trim().equals("") || message.trim().length() == 0 || message.trim().isEmpty()) {
                            Toast.makeText(context, getResources().getString(R.string.mmessage_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            //envio de sugerencia...
                            new AsyncTaskSuggestContact(session_user_id, subject, message).execute();
                        }
                        dialog_suggest.dismiss();
                    }
                });

            }
        });
        Log.e("PARAMS-NOTIFICATION", "PARAMNOT" + session_receive_notifications);
        //Notifications switch reflects the stored preference
        if (session_receive_notifications == false) {
            optionNotifications.setChecked(false);
        } else {
            optionNotifications.setChecked(true);
        }

        // Attached after setChecked above so restoring the stored state starts no request; from
        // here on every change of state starts a task, whether the user or code made it.
        optionNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.v("Switch is currently ON", "Cambio" + isChecked);

                    if (google_analytics_enabled.equals("yes")) {
                        try {
                            tracker.setScreenName("notifications_friends_on_from_settings");
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UX")
                                    .setAction("click")
                                    .setLabel("notifications_on_from_settings")
                                    .build());
                        }catch (Exception ex)
                        {
                            Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
                        }
                    }


                    Toast.makeText(context, "Notifications On", Toast.LENGTH_SHORT).show();
                    // The server receives "1" for on and "0" for off; the stored preference
                    // changes only from the server's reply.
                    new AsyncTaskUpdateNotification("1").execute();
                } else {
                    Log.v("Switch is currently OFF", "Cambio off");

                    if (google_analytics_enabled.equals("yes")) {
                        try {
                            tracker.setScreenName("notifications_friends_off_from_settings");
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UX")
                                    .setAction("click")
                                    .setLabel("notifications_off_from_settings")
                                    .build());
                        }catch (Exception ex)
                        {
                            Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
                        }
                    }
                    Toast.makeText(context, "Notifications Off", Toast.LENGTH_SHORT).show();
                    new AsyncTaskUpdateNotification("0").execute();
                }
            }
        });
        //
        //End Content settings Screen Buttons
        //

        return viewSettings;
    }

    /**
     * Signs out through the Facebook LoginManager singleton; it is static so the logout listener
     * can call it directly.
     */
    public static void callFacebookLogout(Context context) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();

    }

    /**
     * Turns an ImageView's image into a file URI by writing it as PNG to the public Downloads
     * folder. Returns null when the drawable is not a BitmapDrawable, including when there is
     * none, and also when writing fails.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image to the public downloads directory
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads folder if needed; the millisecond timestamp in the name keeps
            // separate calls from overwriting each other unless they fall in the same millisecond.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Hides the settings content and shows the view of the given option.
     */
    private View validateView(String option_active) {
        // Both panels are hidden first, then the switch shows at most one. For "howitworks" the
        // template is shown and returned; "main" or any other unmatched value shows the settings
        // list again and returns null; "profile" and the other labelled case leave both hidden and
        // return null.
        View update_view = null;
        content_settings.setVisibility(View.GONE);
        howitworks_template.setVisibility(View.GONE);
        switch (option_active) {
            case "howitworks": {
                Log.v("optionActive", "optionactivehowitworks=" + option_active);
                howitworks_template.setVisibility(View.VISIBLE);
                ImageView img_btn_back = (ImageView) howitworks_template.findViewById(R.id.img_arrowlg_back);
                // The back arrow undoes the howitworks option: it hides the template, shows the
                // action bar and restores the list. Each call sets this listener again, replacing
                // the previous one.
                img_btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        howitworks_template.setVisibility(View.GONE);
                        actionBar.show();
                        content_settings.setVisibility(View.VISIBLE);
                    }
                });
                update_view = howitworks_template;
                break;
            }
            case "profile": {
                Log.v("optionActive", "optionactiveProfile=" + option_active);
                break;
            }
            case "xxxx": {
                Log.v("optionActive", "optionactiveContacUs=" + option_active);
                break;
            }
            default:
                content_settings.setVisibility(View.VISIBLE);
                break;
        }
        return update_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved so code that runs after the view exists, such as listeners and task callbacks, can
        // reach the activity.
        context = activity;
    }


    /**
     * Este AsyncTask envia al servidor el mensaje de contacto o sugerencia
     */
    public class AsyncTaskSuggestContact extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Values are captured on the thread that builds the task; subject is null for contact
         * messages and user text for suggestions.
         */
        public AsyncTaskSuggestContact(String _user_id, String _id_subject, String _message) {
            this.user_id = _user_id;
            this.subject = _id_subject;
            this.message = _message;
        }

        /**
         * Read by doInBackground together with the fragment's session_email and session_token.
         */
        String user_id = null, subject = null, message = null;

        /**
         * Posts subject, message, email and token to users/<id>/contact.json and parses the reply;
         * for example a user id "42" gives users/42/contact.json. Any caught exception leads to
         * null, which onPostExecute hands to the error check.
         */
        public JSONObject doInBackground(String... params) {
            String urlStrings = "users/" + user_id + "/contact.json";
            RestClient api = new RestClient(urlStrings, context);
            try {
                String JSONResult;
                // Only a null subject is replaced with the text "2"; any non-null value, including
                // an empty string, is sent as given.
                api.AddParam("contact[subject]", subject != null ? subject : String.valueOf(2));
                api.AddParam("contact[message]", message);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                JSONResult = api.Execute(RestClient.RequestMethod.POST);

                JSONObject jObjectResults = new JSONObject(JSONResult);
                return jObjectResults;

            } catch (JSONException e) {
                Log.e("AsyncTaskSuggestNewContest", "JSON Exception... Bad Json Response");

            } catch (IOException e) {
                Log.e("AsyncTaskSuggestNewContest", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskSuggestNewContest", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Metodo que es llamado al obtener la informacion corractamente se usa una validacion por cualquier otra cosa
         **/
        @Override
        protected void onPostExecute(JSONObject result) {

            // The two strings go to the error handler along with the result; when the check
            // passes, the server's "message" field is shown in a long toast, and a reply without
            // that field only prints the stack trace.
            if (new APIErrorsHandler((Activity) context).checkResultForJSONObject(result, "Referidos actualizados!", "No se pudieron cargar tus datos, intentalo de nuevo")) {
                Log.i("AsyncTaskSuggestNewContest", "Resultado MarkView ======= " + result + "----------------");
                Log.i("AsyncTaskSuggestNewContest", "Resultado MarkView size======= " + result.length());

                try {
                    String result_message = result.getString("message");
                    Toast.makeText(context, result_message, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ContestActivity", "====  Respuesta no valida");
            }

        }
    }


    /**
     * Sends the requested notification state and stores the server's answer. The progress dialog
     * is shown in the constructor and dismissed in onPostExecute on every outcome, so each
     * constructed task must then be executed or the dialog stays open.
     */
    public class AsyncTaskUpdateNotification extends AsyncTask<String, Integer, JSONObject> {
        String receive;

        public AsyncTaskUpdateNotification(String _receive) {
            this.receive = _receive;
            progressDialog.show();
        }

        public JSONObject doInBackground(String... params) {
            // Uses the fragment's session copies, so the request goes to the user id read when the
            // view was built.
            String urlStrings = "users/" + session_user_id + "/update_notifications.json";
            RestClient api = new RestClient(urlStrings, context);
            try {
                String JSONResult;

                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                api.AddParam("receive", receive);

                JSONResult = api.Execute(RestClient.RequestMethod.POST);

                JSONObject jObjectResults = new JSONObject(JSONResult);
                return jObjectResults;

            } catch (JSONException e) {
                Log.e("AsyncTaskUpdateNotification", "JSON Exception... Bad Json Response");

            } catch (IOException e) {
                Log.e("AsyncTaskUpdateNotification", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskUpdateNotification", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Metodo que es llamado al obtener la informacion corractamente se usa una validacion por cualquier otra cosa
         **/
        @Override
        protected void onPostExecute(JSONObject result) {

            boolean validAPIResult = new APIErrorsHandler((Activity) context).checkResultForJSONObject(result, "", "");

            // Null is checked here as well as by the handler, so getBoolean never runs on null.
            // Both NOTIFICATIONS and session_receive_notifications take the server's
            // "notifications" value; for example a reply holding false after sending "1" stores
            // false.
            if (result != null && validAPIResult) {
                try {
                    Log.i("AsyncTaskUpdateNotification", "AsyncTaskUpdateNotification  actualizada: " + result);

                    editor.putBoolean("NOTIFICATIONS", result.getBoolean("notifications"));
                    editor.commit();
                    session_receive_notifications = result.getBoolean("notifications");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Dismissed outside the if so the dialog closes after failed or invalid replies too.
            progressDialog.dismiss();
        }
    }


}
