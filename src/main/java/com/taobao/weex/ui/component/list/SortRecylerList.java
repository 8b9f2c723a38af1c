/*
 * Hosts a vertical RecyclerView whose rows are built from a JSON array passed as the "data" prop,
 * and lets the user reorder rows by dragging and toggle a row's selection by tapping.
 * initComponentHostView creates the RecyclerView and attaches the drag helper, and setData later
 * supplies the shared list and adapter that every other method reads. So setSelect, delItem and
 * the tap and drag callbacks need a non-empty data prop to have arrived first, since list and
 * adapter stay null until then. Drops report the reordered list with new and old positions as
 * "dataChange", and taps report the tapped row as "onItem".
 */
package com.taobao.weex.ui.component.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.weex.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.Message;
import com.taobao.weex.adapter.RecycleViewAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bean.SortBean;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortRecylerList extends WXComponent<FrameLayout> implements RecycleViewAdapter.OnItemClickListener {

    /**
     * Built in init and used by onDragClick, which is the only place a drag is started.
     */
    private ItemTouchHelper helper;
    private Context mContext;
    private RecyclerView rv;
    /**
     * Holds the layout position of the row picked up for dragging, and is -1 until a drag has
     * selected a row, so clearView fires nothing before then.
     */
    private int oldIndex = -1;
    /**
     * Rows shown by the adapter, reordered in place by drag swaps and shortened by delItem.
     */
    private List<Message> list;

    private RecycleViewAdapter adapter;

    public SortRecylerList(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public SortRecylerList(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        mContext = context;
        // rv must be assigned before init runs, because init attaches the touch helper to it.
        View view = View.inflate(context,R.layout.layout_sort_recyle,null);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        init();
        frameLayout.addView(view);
        return frameLayout;
    }


    public void init() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Both movements are vertical only, and onSwiped does nothing with a swipe.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The callback fires once per row crossed, so a row dragged from 0 to 2 swaps
                // (0,1) and then (1,2), keeping list order in step with the screen.
                Collections.swap(list, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (viewHolder != null){
                    // A null holder arrives when the drag is released, so only the pick-up records
                    // the starting position.
                    oldIndex = viewHolder.getLayoutPosition();
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Read after the drop, so a row picked at 0 and dropped at 2 reports postion 2 and
                // oldPosition 0.
                int lastIndex = viewHolder.getAdapterPosition();
                if(oldIndex != -1) {
                    fireEventData("dataChange",list,lastIndex,oldIndex);
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the adapter's drag callback, never from a long press.
                return false;
            }
        };
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rv);
    }

    private void setChangeEvent() {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });
    }

    @WXComponentProp(name = "dragIcon")
    public void setDragImg(String dragImg){
    }

    private String selImg="";
    @WXComponentProp(name = "selectIcon")
    public void setSelectImg(String selectImg) {
        selImg = selectImg;
    }

    private String unSelImg ="";
    @WXComponentProp(name = "unselectedImg")
    public void setunSelectImg(String unSelectImg) {
        unSelImg = unSelectImg;
    }


    @JSMethod
    public void setSelect(int index,boolean isSelect){
        // The boolean becomes an icon resource id, which is how a row stores its selection. index
        // must lie within list.
        setSelectData(list.get(index),isSelect ? R.mipmap.select_icon : R.mipmap.unselect_icon);
    }

    @JSMethod
    public void delItem(int index){
        list.remove(index);
        // A full refresh, so every later row rebinds at its shifted position.
        adapter.notifyDataSetChanged();
    }



    @WXComponentProp(name = "data")
    public void setData(String data) {
        // Strings of two characters or fewer, such as "[]", and null leave the current list and
        // adapter untouched.
        if(data != null && data.length() > 2){
            Type type = new TypeToken<ArrayList<SortBean>>(){}.getType();
            ArrayList<SortBean> sortBeans = getGsonInstance().fromJson(data, type);
            list = new ArrayList<>();

            for (int i = 0; i < sortBeans.size(); i++) {
                // The selected flag is kept only as the chosen icon resource id, which onItemClick
                // later reads back as the row's state.
                Message m = new Message(sortBeans.get(i).getName(),sortBeans.get(i).getSymbol(),sortBeans.get(i).isIsDefault(),sortBeans.get(i).isSelected() ? R.mipmap.select_icon : R.mipmap.unselect_icon);
                list.add(m);
            }


            // A parsed array with no entries returns before an adapter is built, so the
            // RecyclerView keeps any earlier adapter.
            if (list.size() <= 0) {
                return;
            }

            // Each non-empty data gets an adapter over its new list, so the rows shown are the
            // ones that list holds.
            adapter = new RecycleViewAdapter(list, mContext);
            adapter.setOnItemClickListener(this);
            rv.setAdapter(adapter);
            setChangeEvent();

        }
    }


    /**
     * Payload always carries "value" as the current time in milliseconds, while null data and -1
     * positions are left out; the key names are spelled exactly as the JS side reads them.
     */
    private void fireEventData(String type,Object data,int postion,int oldPosition){
        Map<String ,Object> map = new HashMap<String, Object>();
        map.put("value", System.currentTimeMillis());
        if (data != null) {
            map.put("data",data);
        }

        if(postion != -1){
            map.put("postion",postion);
        }
        if(oldPosition != -1){
            map.put("oldPosition",oldPosition);
        }
        fireEvent(type,map);
    }


    private void setSelectData(Message message,int url){

        message.setUrl(url);

        // Full refresh so the changed icon is redrawn.
        adapter.notifyDataSetChanged();
    }


    private Gson mGson;

    /**
     * One Gson per component, created on first parse.
     */
    private Gson getGsonInstance() {
        if(mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }


    @Override
    public void onItemClick(View view, int position) {

        Message message = list.get(position);
        // The current icon id decides the toggle, so the unselect icon becomes the select icon and
        // any other id becomes the unselect icon.
        setSelectData(message,message.getUrl() == R.mipmap.unselect_icon ? R.mipmap.select_icon : R.mipmap.unselect_icon);
        // oldPosition is -1, so the event carries only the row and its position.
        fireEventData("onItem",list.get(position),position,-1);

    }

    @Override
    public void onDragClick(RecycleViewAdapter.MyViewHolder holder, int position) {
        helper.startDrag(holder);
    }


}
