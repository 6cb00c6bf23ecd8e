/*
 * Adapts a fixed-size array of saved usernames, where "" marks a free slot, to the LoginDialog
 * username list. Tapping a name copies it into the login username field and hides the list. The
 * delete icon asks for confirmation, then removes the entry, saves the array and rebuilds the
 * adapter. Both actions set SessionFlags.listState to 1.
 */
package com.dorrofen.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameTool;

public class UsernameAdapter extends BaseAdapter  {
    /**
     * The row listeners hold this same array, so a delete changes it in place before it is saved
     * and handed to the new adapter.
     */
    String[] usernames;
    Context context;
    LayoutInflater inflater;

    public UsernameAdapter(String[] usernames, Context context) {
        this.usernames = usernames;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The count is the index of the last non-empty entry plus one, so gaps are counted. For
        // example ["a","","b",""] gives 3, and an all-empty array gives 0. A null element throws
        // NullPointerException.
        int count = 0;
        for (int i = 0; i < usernames.length; i++) {
            if (!usernames[i].isEmpty()){
                count = i+1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        return usernames[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their ViewHolder in the view tag, so findViewById runs only when a row
        // is first inflated.
        ViewHolder holder = null;
        if (convertView!=null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.gasdk_item, null);
            holder = new ViewHolder();
            holder.usernameView = convertView.findViewById(
                    R.id.login_listview_username);
            holder.deleteButton = convertView.findViewById(
                    R.id.login_listview_del);
            convertView.setTag(holder);
        }

        String username = (String) getItem(position);
        if (username != null && !username.isEmpty())holder.usernameView.setText(username);
        // Listeners are attached again on every bind, so each one captures the position of the row
        // it currently shows.
        holder.usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LoginDialog views are updated from a Runnable posted to the main Looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run () {
                        LoginDialog.getUsernameInput().setText(usernames[position]);
                        SessionFlags.listState = 1;
                        LoginDialog.getUsernameListLayout().setVisibility(View.GONE);
                    }
                });
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
                builder.setMessage(R.string.dialog_del);
                // The positive button, labelled dialog_del_no, only closes the prompt; the
                // negative button, labelled dialog_del_yes, performs the delete.
                builder.setPositiveButton(R.string.dialog_del_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.dialog_del_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Shift the remaining names up and clear the last slot
                                for (int i = position; i <= usernames.length - 2; i++) {
                                    usernames[i] = usernames[i + 1];
                                }
                                // For example, deleting position 0 from ["a","b","c"] leaves
                                // ["b","c",""], so the array keeps its length.
                                usernames[usernames.length - 1] = "";
                                // The shifted array is saved under the key "usernames", replacing
                                // the stored list.
                                RatelGameTool.saveStringArray(
                                        "usernames", usernames,
                                        context);
                                // A new adapter over the same array replaces LoginDialog's static
                                // adapter, so the list is rebuilt with the new count.
                                LoginDialog.usernameAdapter = new UsernameAdapter(usernames,
                                        context);
                                LoginDialog.getUsernameListView().setAdapter(LoginDialog.usernameAdapter);
                                dialog.dismiss();
                                // After a delete the password field and login button come back and
                                // the list closes, the same state a name tap leaves.
                                LoginDialog.getPasswordLayout().setVisibility(View.VISIBLE);
                                LoginDialog.getLoginButtonLayout().setVisibility(View.VISIBLE);
                                LoginDialog.getUsernameListLayout().setVisibility(View.GONE);
                                SessionFlags.listState = 1;
                            }
                        });
                builder.create().show();

            }
        });

        return convertView;
    }

    /**
     * Caches a row's name text and delete icon so a reused view skips the lookups.
     */
    class ViewHolder {
        TextView usernameView;
        ImageView deleteButton;

    }




}
