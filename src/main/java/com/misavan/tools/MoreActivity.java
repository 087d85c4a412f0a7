/*
 * Lists the available mini-projects in a grid and lets the user switch to one. Entries are built
 * in onCreate into datas, which the inner adapter reads directly by position. Tapping an entry
 * copies its URL, title and bottom-icon string into static WorkApp fields and then sends the
 * com.misavan.tomain broadcast, so whatever receives it can read the selection. The second slot
 * instead only shows a toast.
 */
package com.misavan.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.ProjectModel;
import com.misavan.base.SuperActivity;
import com.misavan.utils.MethodUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends SuperActivity {

    private GridView grid_layout;
    /**
     * The adapter and the click listener share this list, and an entry's index here is its grid
     * position.
     */
    List<ProjectModel> datas = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);


        grid_layout=findViewById(R.id.grid_layout);

        ProjectModel projectModel=new ProjectModel();
        projectModel.setIcon(R.mipmap.icon_corona);
        projectModel.setTitle("幸运转盘");
        projectModel.setUrl("/more/turntable-index.html");
        // Two mipmap ids are joined as decimal text with a comma, giving a string of the form
        // first,second.
        projectModel.setBottomIcon(R.mipmap.home_03 + "," + R.mipmap.home_02);
        datas.add(projectModel);

        // Reuses the variable for a second, distinct model; this one has no URL because its tap
        // never reads one.
        projectModel=new ProjectModel();
        projectModel.setIcon(R.mipmap.icon_more_grey);
        projectModel.setTitle("更多");
        projectModel.setBottomIcon("2131492879,2131492878");
        datas.add(projectModel);

        findViewById(R.id.back).setOnClickListener(v -> finish());

        adapter=new MyAdapter(this);
        grid_layout.setAdapter(adapter);
        grid_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the More entry only because it is added second; reordering
                // entries, or inserting one before it, changes which tap shows the toast.
                if (position==1){
                    //点击更多
                    MethodUtils.showToast(MoreActivity.this,"更多应用，敬请期待");
                }else {
                    // The static fields are written before the broadcast, so a receiver handling
                    // it sees this entry and not the previous one.
                    WorkApp.currentProject=datas.get(position).getUrl();
                    WorkApp.currenetProjectName=datas.get(position).getTitle();
                    WorkApp.currentBottomIcon=datas.get(position).getBottomIcon();
                    Intent intent=new Intent("com.misavan.tomain");
                    sendBroadcast(intent);
                }
            }
        });
    }



    private class MyAdapter extends BaseAdapter {

        Context context;
        public MyAdapter(Context context) {
            this.context=context;
        }


        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view already carries its ViewHolder in the tag, so the lookups by id
            // happen only once per inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.view_grid, null);
                holder.icon = convertView.findViewById(R.id.icon);
                holder.title = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProjectModel projectModel = datas.get(position);

            holder.title.setText(projectModel.getTitle());
            // The icon goes in as the background resource rather than the image source.
            holder.icon.setBackgroundResource(projectModel.getIcon());
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView title;
        }



    }


}
