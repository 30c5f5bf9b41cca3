package co.sysadex.klap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

/**
 *
 *
 * This is the Side Menu Adapter class which represents every specific DrawerItem homogenously as element of the Side Menu List.
 * This fixes the same route and size by every member of the Side Menu List using getView Method which load a template customized for every type of element in a LayOut inflater.
 *
 *
 */

public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {


	/**
	 * Default returned for "TOKEN" when no session token has been stored.
	 */
	private static final String TOKEN_NULL = "";

	Context contextDrawer;

	public SharedPreferences.Editor editor;
	SharedPreferences settings;
	String session_token;
	String session_email;
	Boolean session_confirmed;
	Boolean session_receive_notifications;
	String session_user_id;
	String session_username;
	String session_img_profile;


	
	String fb_email = "";
	String fb_id = "";
	
	/**
	 * DrawerListAdapter Constructor
	 * @param context This is the context in which the adapter was created
	 * @param objects This is the objects which will represent the list
	 */
    public DrawerListAdapter(Context context, List<DrawerItem> objects) {
        super(context, 0, objects);
        contextDrawer = context;

    }
	//We need to override the SuperClass getView Method so we can apply the transformation needed to the DrawerItems for it to be seen correctly in the Side Menu List.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	DrawerItem item = getItem(position);
    	


    	// Preferences are re-read on every getView, so the drawer shows the latest stored profile
    	// image. The context must be an Activity or this cast throws.
    	settings = ((Activity) contextDrawer).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
		editor = settings.edit();
		session_token = settings.getString("TOKEN",TOKEN_NULL);
		session_email = settings.getString("EMAIL", "");
		session_username = settings.getString("USERNAME", "");
		session_confirmed = settings.getBoolean("CONFIRMED", false);
		session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
		session_user_id = settings.getString("USERID", "");
		session_img_profile = settings.getString("USERIMAGE", "");


        // a new view is inflated for every item, depending on its type
        if (item.getType().equals("menu")){

		        LayoutInflater inflater = (LayoutInflater) parent.getContext()
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.drawer_list_item_menu, null);
		        // The item name is the tag, so a row can be found by its menu name.
		        convertView.setTag(item.getName());

                if(item.isSelected()){
					convertView.setBackgroundColor(getContext().getResources().getColor(R.color.red_original));
				}

				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				icon.setImageResource(item.getIconId());

				// Positions 1 and 3 get extra decoration; moving entries in the list moves it with
				// them.
				if(position == 1){

					if (!session_img_profile.equals("") && session_img_profile != null) {
					    Picasso.with(contextDrawer)
					            .load(session_img_profile)
								.into(icon);

						// The second request skips the memory cache lookup, so an image changed at
						// the same URL is fetched again.
						Picasso.with(contextDrawer)
								.load(session_img_profile)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.into(icon);
                    }

					// getHave_issue() must not be null here; an empty string hides the badge.
					if (!item.getHave_issue().equals("")) {
						TextView issue = (TextView) convertView
								.findViewById(R.id.issue);
						issue.setText(item.getHave_issue());
						issue.setVisibility(View.VISIBLE);
					}

				}else if(position == 3){

					// Any non-empty value only shows the dot; the text itself is not displayed.
					if(!item.getHave_issue().equals("")){
						ImageView ic_point = (ImageView) convertView.findViewById(R.id.ic_point_claps);
						ic_point.setVisibility(View.VISIBLE);
					}

				}

		        TextView name = (TextView) convertView.findViewById(R.id.name);
		        name.setText(item.getName());

        }else if(item.getType().equals("title")){

            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item_title, null);

            TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(item.getName());

        }else if(item.getType().equals("notification")){

			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item_notification, null);

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.description);
			TextView date = (TextView) convertView.findViewById(R.id.notification_date);
			name.setText(item.getName());
			desc.setText(item.getDesc());
			date.setText(item.getDate());
		}
       
        

        return convertView;
    }
    
    
}
