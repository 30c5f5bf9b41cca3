package co.sysadex.klap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the followers of the user stored as USERID_TO_VISIT and lets the session user follow or
 * unfollow each one.
 */
public class FollowersActivity extends ActionBarActivity {
    public static final String RESULT_FOLLOWER_OBJECT = "result_follower_object";
    // Estos seran el token enviado cuando no se tenga una sesion de usuario
    private static final String TOKEN_NULL = "" ;
    // Datos de la Session de Usuario
    String session_token ;
    String session_email ;
    String session_username ;
    boolean session_confirmed ;
    boolean session_receive_notifications ;
    String session_user_id ;
    /**
     * This field is static, so it is shared by every instance. It is reloaded from preferences on
     * each onCreate.
     */
    static String session_userid_to_visit ;

    android.support.v7.app.ActionBar actionBar;
    View viewActionBar;

    TextView title_action_bar;
    ImageView img_action_bar;
    ImageView img_back_activity;

    // Progress Dialog
    ProgressDialog progressDialog;

    ArrayList<User> userArrayList = null;
    String fb_email = "";
    String fb_id="";

    String from_activity = "";
    public SharedPreferences.Editor editor ;
    Context context;
    SharedPreferences settings;

    ListView listView;
    FollowersListAdapter myAdapter;
    MenuActivity menuActivity;
    MyScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        context = this;

        // Para el ActionBar
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar_discover);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        viewActionBar = actionBar.getCustomView();

        title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);
        title_action_bar.setText(getResources().getString(R.string.followers));
        img_action_bar = (ImageView) viewActionBar.findViewById(R.id.image_title_app);
        img_action_bar.setVisibility(View.GONE);
        title_action_bar.setVisibility(View.VISIBLE);
        img_back_activity = (ImageView) viewActionBar.findViewById(R.id.arrow_back);
        img_back_activity.setVisibility(View.VISIBLE);
        img_back_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("CONTESTACTIVITY","onBack");
                FollowersActivity.this.onBackPressed();
            }
        });
        // This must run before AsyncTaskLoadFollowers is created, because its constructor shows
        // this dialog.
        progressDialog = MyCustomProgressDialog.ctor(context);

        // TODO las sharePreferences para llevar los datos de la session del usuario
        settings = context.getSharedPreferences("USER_DATA", context.MODE_PRIVATE);
        // Obtenemos el editor de las preferenc
        editor = settings.edit();
        // Datos de la session del Usuario
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");
        session_userid_to_visit = settings.getString("USERID_TO_VISIT", "");

        // The list exists before the task starts, so later code never sees it null.
        userArrayList = new ArrayList<User>();
        listView = (ListView) findViewById(R.id.listview);

        new AsyncTaskLoadFollowers().execute();
    }

    public void loadFollowersIntoList() {
        // The adapter keeps the list it was first built with. Any later replacement of
        // userArrayList is not seen by it, so the list must not be replaced once the adapter
        // exists.
        if (myAdapter == null) {
            myAdapter = new FollowersListAdapter(context, R.layout.item_follower, userArrayList);
        }
        listView.setAdapter(myAdapter);
    }

    /**
     * Loads the follower list with a GET. It returns null on any failure, and onPostExecute fills
     * the list on the UI thread.
     */
    public class AsyncTaskLoadFollowers extends AsyncTask<String, Integer, JSONArray> {
        String url="";
        /**
         * The constructor shows the dialog on the thread that creates the task. progressDialog
         * must be built before the first execute.
         */
        public AsyncTaskLoadFollowers() {
            progressDialog.show();
        }

        @Override
        public JSONArray doInBackground(String... params) {
            RestClient api;
            // Both branches build the path from the visited id. When that id equals the session
            // user's id, the own followers are loaded.
            if(!session_userid_to_visit.equals(session_user_id)){
                api = new RestClient("users/"+session_userid_to_visit+"/followers.json",context);
            }else{
                api = new RestClient("users/"+session_user_id+"/followers.json",context);
            }


            try {
                // Email and token come from the stored session. Without a session they are sent as
                // empty strings.
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);
                JSONArray json = new JSONArray(response);
                return json;
            } catch (org.json.JSONException e) {
                Log.e("AsyncTaskLoadFollowers", "JSON Exception... Bad Json Response");
            } catch (IOException e){
                Log.e("AsyncTaskLoadFollowers", "IO Exception... No Internet Conection");

                // El telefono No tiene conexion a Internet OJO
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();

            }catch (Exception e){
                Log.e("AsyncTaskLoadFollowers", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Revisamos si lo que obtuvimos fue el resultado esperado
            if (new APIErrorsHandler((Activity) context).checkResultForJSONArray(result,"","")){
                // Todo Okey la respuesta es Valida no es nula y no tiene ningun error
                if(result.length()>0){
                    Log.i("AsyncTaskLoadFollowers","resultFollowers="+result.toString());
                    userArrayList = new ArrayList<User>();
                    for (int i = 0 ; i < result.length() ; i++){
                        JSONObject json_user = new JSONObject();
                        try {
                            // Each server entry is filled in place with fixed filler values before
                            // the User is built. "image" is copied to "image_profile", and each
                            // row starts with the server's "following" (false when absent). An
                            // entry without "image" throws and is skipped, so the list can be
                            // shorter than the response.
                            result.getJSONObject(i).put("name","followins");
                            result.getJSONObject(i).put("image_profile",result.getJSONObject(i).getString("image"));
                            result.getJSONObject(i).put("email","none");
                            result.getJSONObject(i).put("city","none");
                            result.getJSONObject(i).put("birthdate","none");
                            result.getJSONObject(i).put("gender","none");
                            result.getJSONObject(i).put("code_referal","none");
                            result.getJSONObject(i).put("recive_notifications","none");
                            result.getJSONObject(i).put("following",result.getJSONObject(i).optBoolean("following"));
                            json_user = result.getJSONObject(i);
                            User user_temp = new User(json_user);
                            userArrayList.add(user_temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("AsyncTaskLoadFollowers","resultFollowersSIZE="+userArrayList.size());
                    // Cargamos los seguidores obtenidos en la lista
                    loadFollowersIntoList();
                }
            }else{
                // La respuesta no es Valida OJO
                // Se mostraron errores en pantalla por eso no hago nada aqui
            }
            // The dialog is dismissed on every outcome, including a failed check. Dismissing a
            // dialog whose window is already detached can throw, hence the catch.
            try {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e){
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }
        }
    }


    /**
     * Binds User rows. Tapping the name or the picture opens that user's profile, and the button
     * toggles following.
     */
    private class FollowersListAdapter extends ArrayAdapter<User> {
        private ArrayList<User> listElements;

        public FollowersListAdapter(Context context, int textViewResourceId,
                                    ArrayList<User> objects) {
            super(context, textViewResourceId, objects);
            this.listElements = objects;
        }

        /**
         * Every position gets its own view type, so the ListView only ever hands back a
         * convertView that was built for that same row. The count is read when setAdapter runs, so
         * it must match the list size at that moment; an empty list still has one type, as the
         * ListView needs at least one.
         */
        public int getViewTypeCount() {
            return Math.max(getCount(), 1);
        }

        /**
         * This pairs with getViewTypeCount. The type equals the position, which always falls in
         * the range 0 to getCount()-1.
         */
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_follower, null);
            }

            // Se recupera el dato dentro del adaptador
            final User listElement = listElements.get(position);
            if (listElement != null) {

                view.setTag(listElement);
                // Listener cuando se dé un clic en cada elemento del listview
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("CityActivity","City Seleccionada");
                    }
                });
                // User Followins.username
                TextView tv_username = (TextView) view
                        .findViewById(R.id.tv_username);
                tv_username.setText(listElement.username);
                tv_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FollowersActivity.this,ProfileOtherActivity.class);
                        intent.putExtra("user_id",listElement.id);
                        // commit writes synchronously, so the visited id is stored before the
                        // profile screen starts.
                        editor.putString("USERID_TO_VISIT", listElement.id);
                        editor.commit();
                        startActivityForResult(intent, 111);
                    }
                });
                ImageView image_enterprise = (ImageView) view
                        .findViewById(R.id.image_enterprise);
                // NO_CACHE skips the memory cache on both read and write, so each bind loads the
                // image again. The placeholder shows while loading and on error.
                Picasso.with(context)
                        .load(listElement.image_profile)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.img_preload)
                        .error(R.drawable.img_preload)
                        .into(image_enterprise);
                // Actividad_Perfil de ese usuario
                image_enterprise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FollowersActivity.this,ProfileOtherActivity.class);
                        intent.putExtra("user_id",listElement.id);
                        editor.putString("USERID_TO_VISIT", listElement.id);
                        editor.commit();
                        startActivityForResult(intent, 111);
                    }
                });



                final ImageView iv_following = (ImageView) view
                        .findViewById(R.id.iv_follogin);
                TextView tv_following = (TextView) view
                        .findViewById(R.id.tv_following);
                // The follow state is bound every time the row is drawn, so it matches the User
                // object's current value.
                if(listElement.following){
                    String text = getResources().getString(R.string.following);
                    tv_following.setText(text);
                    tv_following.setTextColor(getResources().getColor(R.color.white));
                    iv_following.setBackgroundResource(R.drawable.btn_following);
                }
                else{
                    String text =  getResources().getString(R.string.follow);
                    tv_following.setText(text);
                    tv_following.setTextColor(getResources().getColor(R.color.red_original));
                    iv_following.setBackgroundResource(R.drawable.btn_follow);
                }
                // Listener para hacer follow o unfollow
                iv_following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle is applied at once. The server reply in AsyncTaskDoFollowing
                        // then sets the final state from its "case" field.
                        if(listElement.following){
                            // El usuario quiere hacer un unfollow de este usuario
                            // Cambiamos el estado de la imagen
                            iv_following.setBackgroundResource(R.drawable.btn_follow);
                            // Cambiamos el estado del item
                            listElement.setFollowing(false);
                        }
                        else{
                            // El usuario quiere hacer un follow
                            // Cambiamos el estado de la imagen
                            iv_following.setBackgroundResource(R.drawable.btn_following);
                            // Cambiamos el estado de la lista
                            listElement.setFollowing(true);
                        }
                        new AsyncTaskDoFollowing(listElement.id).execute();
                    }
                });
            }

            return view;
        }
    }

    /**
     * Sends one follow toggle for the user id given at construction and applies the server's
     * answer to the row that shows that user.
     */
    public class AsyncTaskDoFollowing extends AsyncTask<String, Integer, JSONObject> {
        String id_user = null;

        public AsyncTaskDoFollowing(String _id_user){
            this.id_user = _id_user;
        }
        @Override
        public JSONObject doInBackground(String... params) {
            // The same POST serves both follow and unfollow. Which one happened is read back from
            // the "case" field of the reply.
            RestClient api = new RestClient("users/" + this.id_user + "/follow.json",context);
            try {
                api.AddParam("id", this.id_user);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                String response = api.Execute(RestClient.RequestMethod.POST);
                JSONObject json = new JSONObject(response);
                return json;
            } catch (org.json.JSONException e) {
                Log.e("AsyncTaskDoFollow", "JSON Exception... Bad Json Response");
            } catch (IOException e){
                Log.e("AsyncTaskDoFollow", "IO Exception... No Internet Conection");
                // El telefono No tiene conexion a Internet OJO
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            }catch (Exception e){
                Log.e("AsyncTaskDoFollow", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            Log.i("AsyncTaskDoFollowOnPostExecute","onPostExecuteKlaped =======");
            // Revisamos si lo que obtuvimos fue el resultado esperado
            if (new APIErrorsHandler((Activity) context).checkResultForJSONObject(result,"","")){
                // Todo Okey la respuesta es Valida no es nula y no tiene ningun error
                Log.i("AsyncTaskDoFollow","Resultado MarkFollow ======= "+result+"----------------");

                // If "case" is missing, getString throws JSONException and the whole update is
                // skipped.
                try {
                    // Preguntamos si el resultado no es nulo o vacio
                    if(!result.getString("case").equals("")){
                        // Si el resultado es valido recorremos todos los usuarios actuales
                        // para saber a cual corresponde este follow
                        for(int i=0;i < userArrayList.size();i++){
                            // Rows are matched by id. Only a row whose id equals the posted id has
                            // its state changed.
                            User user = userArrayList.get(i);
                            // The row that shows this user now, found by its tag; none while the
                            // user's row is scrolled away, and getView then binds it from the list.
                            View item_image = listView.findViewWithTag(user);
                            TextView tv_following = item_image == null ? null : (TextView) item_image
                                    .findViewById(R.id.tv_following);
                            ImageView iv_following = item_image == null ? null : (ImageView) item_image
                                    .findViewById(R.id.iv_follogin);
                            // Ahora quiere decir que estamos en el usuario correspondiente a este campo
                            if(user.getId().equals(this.id_user)){
                                // Actualizamos tambien el arraylist de los usuarios
                                // Revisamos que tipo de evento fue, si un follow o un unfollow
                                try {
                                    // Any "case" value other than "follow" is treated as an
                                    // unfollow. A reply without "case" throws, and the row is left
                                    // as the tap set it.
                                    if("follow".equals(result.getString("case"))){
                                        userArrayList.get(i).setFollowing(true);
                                        if(item_image != null){
                                            String text = context.getResources().getString(R.string.following);
                                            tv_following.setText(text);
                                            tv_following.setTextColor(context.getResources().getColor(R.color.white));
                                            iv_following.setBackgroundResource(R.drawable.btn_following);
                                        }
                                    }else{
                                        userArrayList.get(i).setFollowing(false);
                                        if(item_image != null){
                                            String text = context.getResources().getString(R.string.follow);
                                            tv_following.setText(text);
                                            tv_following.setTextColor(context.getResources().getColor(R.color.red_original));
                                            iv_following.setBackgroundResource(R.drawable.btn_follow);
                                        }
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // La respuesta no es Valida OJO
                Log.e("AsyncTaskDoFollow", "====  Respuesta no valida");
                // The tap switched the entry at once; the request failed, so it is switched back.
                for (User user : userArrayList) {
                    if (user.getId().equals(this.id_user)) user.setFollowing(!user.following);
                }
                myAdapter.notifyDataSetChanged();
            }
        }
    }
}
