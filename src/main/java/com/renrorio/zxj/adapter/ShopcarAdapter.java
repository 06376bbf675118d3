package com.renrorio.zxj.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.zxj.R;
import com.renrorio.zxj.activity.GoodsInfoActivity;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.db.ShopcarSqliteHelper;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.view.CusGroupListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class ShopcarAdapter extends BaseAdapter {
    Context context;
    List<Order> list;
    ShopcarItemAdapter adapter;
    ViewHold h = null;
    
    Double count = 0.00D;
    Double freight = 0.00D;
    String tempprice;
    String tempFreight;
    String tag = "-1";
    int pos = -1;
    String allSelect;
    private DisplayImageOptions options;
    private ImageLoader imageloader;
    public ShopcarAdapter(Context context, List<Order> list, String allSelect, ImageLoader imageloader, DisplayImageOptions options) {
        super();
        this.context = context;
        this.list =list;
        this.allSelect = allSelect;
        this.imageloader = imageloader;
        this.options = options;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    
   public void changeSelectedPosition(int pos) {
       this.pos = pos;
       this.notifyDataSetChanged();
   } 

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopcar, null);
            h = new ViewHold();
            h.item_name = (TextView) convertView.findViewById(R.id.item_name);
            h.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
            h.listView = (CusGroupListView) convertView.findViewById(R.id.shopcar_listView);
            h.text_showAll = (TextView) convertView.findViewById(R.id.text_showAll);
            convertView.setTag(h);
        } else {
            h = (ViewHold) convertView.getTag();
        }
       
       h.totalPrice.setTag(position+"");
        
        
       
       // Only the row whose position matches the tag from the last "shopcar_update" broadcast
       // takes this branch, once. Its shown total is read back from the TextView, so the broadcast
       // "money" is added to what is on screen, e.g. 12.50 shown + "3.20" gives 15.70.
       if(tag.equals(h.totalPrice.getTag())) {
           // Applied: a later bind of this row adds nothing. tag no longer reads "-1" either.
           tag = "";
           // Throws NumberFormatException if the row's text is not a plain number, and the same
           // for a non-numeric "money" extra on the next line. Goods without a price send none.
           count = Double.parseDouble(h.totalPrice.getText().toString());
           count += tempprice == null ? 0 : Double.parseDouble(tempprice);
           h.totalPrice.setText(subTwoNum(count)+"");
           Order  o = list.get(position);
           o.setTotalPrice(subTwoNum(count)+"");
           // The new total is written to the database for the current user, and a toast reports
           // whether any row changed.
           ShopcarSqliteHelper shopcarSql = new ShopcarSqliteHelper(context);
               if ( shopcarSql.changeOrder(o, SharePerfenceUtil.getUserInfo(context).getId()) > 0) {
                   showToast(context.getString(R.string.do_succeed));
               } else {
                   showToast(context.getString(R.string.do_fial));
               }

       }
        
        
        
        
        if(list.get(position).getOrderList() != null &&  list.get(position).getOrderList().size() !=0) {
            if(list.get(position).getName() != null ) {
                h.item_name.setText(list.get(position).getName());
            }
            // Every row shows its own stored total; the updated row's was stored above.
            if (list.get(position).getTotalPrice() != null) {
                count = Double.parseDouble(list.get(position).getTotalPrice());

            h.totalPrice.setText(subTwoNum(count) + "");}
            if(list.get(position).getOrderList() != null && list.get(position).getOrderList().size()!= 0) {
               
               // Each row gets its own group's adapter. Once an update broadcast has come (tag is
               // no longer "-1"), it keeps each goods' own tick ("3") instead of forcing allSelect
               // again.
               adapter = new ShopcarItemAdapter(context,list.get(position).getOrderList(),position + "","-1".equals(tag) ? allSelect : "3", imageloader, options);
               
               h.listView.setAdapter(adapter);
               // Measured from this row's adapter.
               setListViewHeight();
              
           }
           
       }

        h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pontion, long arg3) {
                Intent intent = new Intent(context, GoodsInfoActivity.class);
                if(list != null && list.size() > position) {
                intent.putExtra("type", "1");
                // The outer position picks the group and pontion picks the goods inside it.
                intent.putExtra("goods_id", list.get(position).getOrderList().get(pontion).getGid());
                
                context.startActivity(intent);
                }
                
            }
        });
       
       
        return convertView;
    }
    
    public void setListViewHeight() {
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, h.listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = h.listView.getLayoutParams();
            int dividerHeigth;
            // One divider sits between each pair of rows, so n rows add n-1 dividers. With 0 rows
            // this gives minus one divider.
            dividerHeigth = h.listView.getDividerHeight() * (adapter.getCount() - 1);
            // The sum of the measured rows plus dividers plus 3 px lets the inner list show every
            // row without scrolling of its own.
            params.height = totalHeight + dividerHeigth + 3;
            h.listView.setLayoutParams(params);
        }
    }
    
    
    // The receivers live while a list view shows this adapter: a replaced or detached adapter
    // leaves none behind.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        registerBoradcastReceiver();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        context.unregisterReceiver(mBroadcastReceiver);
        context.unregisterReceiver(delBroadcastReceiver);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("shopcar_update");
        // The receivers are not exported (below API 33 by this app's signature permission), so
        // only broadcasts from this app reach them.
        SysUtils.registerNotExported(context, mBroadcastReceiver, myIntentFilter);
        IntentFilter delIntentFilter = new IntentFilter();
        delIntentFilter.addAction("shopcar_del");
        SysUtils.registerNotExported(context, delBroadcastReceiver, delIntentFilter);
    }
    
    
    
    private BroadcastReceiver delBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("shopcar_del")) {
                
                String id = intent.getStringExtra("id");
                if(list != null && list.size() > 0){
                    
                    // The "id" extra is used as a list index, and remove(int) shifts the later
                    // groups down. A missing or non-numeric id throws.
                    list.remove(Integer.parseInt(id));
                    // Every row is bound again, each with its own group.
                    notifyDataSetChanged();
                }else{
                    showToast(context.getString(R.string.not_hint_data));
                    
                }
            }
        }
    };
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("shopcar_update")) {
                String type = intent.getStringExtra("type");
                // Only type "1" updates are handled. The tag is matched against the String
                // positions set on totalPrice in getView.
                if("1".equals(type)) {
                    
                    tempprice = intent.getStringExtra("money");
                    tag = intent.getStringExtra("tag");
                    tempFreight = intent.getStringExtra("freight");
                    notifyDataSetChanged();
                }
             
            }
        }
    };
    
    public Double subTwoNum(Double num)  {
        // Going through the Double's String form keeps it from carrying binary noise into the
        // rounding. For example, 2.675 rounds half up to 2.68.
        BigDecimal big = new BigDecimal(num+"");
              return big.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }
    
    public void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
    
    
    
    class ViewHold {
        TextView item_name;
        CusGroupListView listView;
        TextView text_showAll;
        TextView totalPrice;
    }

}
