/*
 * Adapter that draws one row per app name with an ON/OFF button, marking as ON the names found in
 * the set Utility.UpdateHashset returns. Toggling a row only changes the button text and is not
 * stored.
 */
package com.bratedex.reflexwav;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bratedex.reflexwav.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class NotificationAppList extends ArrayAdapter<String> {
 private final Activity context;
    private final String[] appname;
    private ArrayList<String> slectedApps;

    public NotificationAppList(Activity context, String[] appName) {
        super(context, R.layout.notification_list_app, appName);
        this.context = context;
        this.appname = appName;
        UpdateSelectedAppList();
    }

    /**
     * Rebuilds slectedApps from the stored set, keeping only Facebook, Email, Twitter and
     * Messaging. Names are matched case-insensitively but kept with their saved casing.
     */
    void UpdateSelectedAppList(){
        HashSet<String> set = Utility.UpdateHashset(context, "UpdateSelectedAppList");
        Iterator iterator = set.iterator();
        slectedApps = new ArrayList<>();
        while (iterator.hasNext()){
            String appName = iterator.next().toString();
            if(appName.equalsIgnoreCase("Facebook")||appName.equalsIgnoreCase("Email")
                    || appName.equalsIgnoreCase("Twitter")||appName.equalsIgnoreCase("Messaging")){
                slectedApps.add(appName);
            }
        }
    }


    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.notification_list_app, null, true);
        UpdateSelectedAppList();
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);

        txtTitle.setText(appname[position]);
        final Button button=(Button)rowView.findViewById(R.id.btn_email_enable);
        if(slectedApps.indexOf(appname[position])!=-1){
            button.setText("ON");
        }
        button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if(button.getText().equals("ON")){
                    button.setText("OFF");
                }else{
                    button.setText("ON");
                }
            }
        });

        return rowView;
    }
}
