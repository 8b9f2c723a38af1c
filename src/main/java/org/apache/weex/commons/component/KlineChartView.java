/*
 * Hosts an interactive candlestick chart as a Weex component, with a chart layout and an indicator
 * TextView inside an inflated host view. Quote batches arrive as JSON arrays. Each item is parsed
 * into a KLineBean and turned into an Entry whose time label depends on selectType. The batch then
 * either goes to the end of the shared EntrySet or to its front, depending on isRefreshData. A
 * right refresh sets that flag so the next batch is appended, while a left refresh clears it and
 * fires the ScrollKlineChart global event with leftMap. Line and bid messages, colours, the label
 * format and the visible candle count are pushed into EntrySet and SizeColor, and indicator text
 * shows only in portrait when the layout allows it.
 */
package org.apache.weex.commons.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.commons.Bean.KLineBean;
import org.apache.weex.commons.R;
import org.apache.weex.commons.charts.Entry;
import org.apache.weex.commons.charts.EntrySet;
import org.apache.weex.commons.charts.InteractiveKLineLayout;
import org.apache.weex.commons.charts.KLineHandler;
import org.apache.weex.commons.charts.SizeColor;

/**
 * kLineLayout and entrySet are created in initComponentHostView, and the prop setters and JS
 * methods below dereference them.
 */
public class KlineChartView extends WXComponent<FrameLayout> {
    private InteractiveKLineLayout kLineLayout;
    private EntrySet entrySet;
    /**
     * Patterns for x-axis labels: getTypeTimeData uses the date-only one for selectType 1 to 3 and
     * the month-day-time one otherwise, both in the default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat monthTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private JSONObject mGson;
    private TextView StockIndex_Text;
    private Activity mContext;
    /**
     * Period index from the typeChannelIndex prop; a new value only changes labels of batches
     * parsed after it.
     */
    private int selectType = 0;
    /**
     * Payload of the ScrollKlineChart event; every constructor and each left refresh put isRight
     * as true.
     */
    private Map<String, Object> leftMap = new HashMap<String, Object>();
    /**
     * True after a right refresh, so the next batch is appended; addData resets it, and a left
     * refresh or setloadMoreData clears it so batches go to the front.
     */
    private boolean isRefreshData=false;
    /**
     * Last socketLine or socketBid message, applied again to entrySet before each front insertion.
     */
    private String lineData;
    private DecimalFormat dnf=new DecimalFormat("##.00000");//显示5位小数点
    private WXSDKInstance instance;
    /**
     * Every constructor casts the instance context to Activity, so creating the component in any
     * other context throws ClassCastException.
     */
    public KlineChartView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        this.instance =instance;
        leftMap.put("isRight", true);
        mContext= (Activity) instance.getContext();
    }
    public  KlineChartView(WXSDKInstance instance, WXVContainer container, BasicComponentData basicComponentData) {
        super(instance, container, basicComponentData);
        this.instance =instance;
        leftMap.put("isRight", true);
        mContext= (Activity) instance.getContext();
    }
    public  KlineChartView(WXSDKInstance instance, WXVContainer container, String instanceId, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, container, instanceId, lazy, basicComponentData);
        this.instance =instance;
        leftMap.put("isRight", true);
        mContext= (Activity) instance.getContext();
    }

    public KlineChartView(WXSDKInstance instance, WXVContainer container, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, container, lazy, basicComponentData);
        this.instance =instance;
        leftMap.put("isRight", true);
        mContext= (Activity) instance.getContext();
    }
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        // Inflated with no parent; the cast on return needs the layout's root to be a FrameLayout.
        View child = View.inflate(context, R.layout.view_kline_charts, null);

        kLineLayout = child.findViewById(R.id.kLineLayout);
        StockIndex_Text= child.findViewById(R.id.StockIndex_Text);

        // Handler and a fresh EntrySet are installed before any prop setter or JS method can read
        // them.
        setKLineLayout();
        return (FrameLayout) child;
    }

    private void setKLineLayout() {
        kLineLayout.setKLineHandler(new KLineHandler() {

            @Override
            public void onLeftRefresh() {
                // Cleared so the older batch JS sends back after this event is inserted at the
                // front rather than appended.
                isRefreshData=false;
                leftMap.put("isRight", true);
                instance.fireGlobalEventCallback("ScrollKlineChart",leftMap);
            }

            @Override
            public void onRightRefresh() {
                // Only marks the next batch for appending; the data itself arrives later through
                // quoteData or setQuoteData, and the refresh is completed here at once.
                isRefreshData=true;
                kLineLayout.getKLineView().notifyDataSetChanged();
                kLineLayout.getKLineView().refreshComplete(false);
            }

            @Override
            public void onHighlight(Entry e, int highlightIndex, float xPosition, float yPosition) {

            }

            @Override
            public void onSingleTap(MotionEvent e, float xPosition, float yPosition) {

                kLineLayout.getKLineView().getRender().getKLineRect().contains(xPosition, yPosition);
            }

            @Override
            public void onDoubleTap(MotionEvent e, float xPosition, float yPosition) {
            }

            @Override
            public void onCancelHighlight() {
                // Restores the indicator text to the newest entry's values once a highlight is
                // cancelled.
                if (mContext == null) {
                    return;
                }
                String tmpStr  =  "";
                Entry tmpEntry = null;
                // Values come from the last entry in the list; with no entries, most branches show
                // only the indicator label.
                if (entrySet != null && entrySet.getEntryList().size() > 0)
                    /**
                     * 获取最后一个指标点*/
                    tmpEntry = entrySet.getEntryList().get(entrySet.getEntryList().size() - 1);

                // Only the first shown indicator counts, checked as MACD, KDJ, RSI, BOLL, MA, then
                // OSMA; if none is shown the text becomes empty, and BOLL with no entries also
                // gives an empty string instead of its label.
                if (kLineLayout.isShownMACD()) {
                    if (tmpEntry != null)
                        tmpStr = mContext.getResources().getString(R.string.macd_normal)
                                +" "+ double2Str(tmpEntry.getDiff()) + " "
                                +double2Str(tmpEntry.getMacd());
                    else
                        tmpStr = mContext.getResources().getString(R.string.macd_normal);
                } else if (kLineLayout.isShownKDJ()) {
                    if (tmpEntry != null)
                        tmpStr = mContext.getResources().getString(R.string.kdj_normal) + " "
                                + double2Str(tmpEntry.getK()) + " " + double2Str(tmpEntry.getD());
                    else
                        tmpStr = mContext.getResources().getString(R.string.kdj_normal);

                } else if (kLineLayout.isShownRSI()) {
                    if (tmpEntry != null)
                        tmpStr = mContext.getResources().getString(R.string.rsi_normal) + " "
                                + double2Str(tmpEntry.getRsi1());
                    else
                        tmpStr = mContext.getResources().getString(R.string.rsi_normal);

                } else if (kLineLayout.isShownBOLL()) {
                    if (tmpEntry != null)
                        tmpStr = mContext.getResources().getString(R.string.boll_normal) + " "
                                + double2Str(tmpEntry.getUp()) + " " + double2Str(tmpEntry.getMb()) + " "
                                + double2Str(tmpEntry.getDn());
                    else
                        tmpStr = "";
                } else if (kLineLayout.isShownMA()) {
                    if (tmpEntry != null)
                        tmpStr = mContext.getResources().getString(R.string.ma_normal) + " "
                                + double2Str(tmpEntry.getMa());
                    else
                        tmpStr = mContext.getResources().getString(R.string.ma_normal);

                }
                else if (kLineLayout.isShownOSMA()) {
                    if (tmpEntry != null)
                        tmpStr = mContext.getResources().getString(R.string.osma_normal) + " "
                                + double2Str(tmpEntry.getOsma());
                    else
                        tmpStr = mContext.getResources().getString(R.string.osma_normal);

                }
                StockIndex_Text.setText(tmpStr);
            }

        });
        // Replaces any earlier EntrySet, so a second call from setTypeIndex drops all loaded
        // entries; the view gets the new set before indices are computed on it.
        entrySet = new EntrySet();
        kLineLayout.getKLineView().setEntrySet(entrySet);
        entrySet.computeStockIndex();

        if (isShowStockText()) {
            /**横屏也不显示指标*/
            StockIndex_Text.setVisibility(View.VISIBLE);
        } else {
            StockIndex_Text.setVisibility(View.GONE);
        }

    }
    @Override
    public void destroy() {
        super.destroy();
    }
    /**
     * 横竖屏切换的时候刷新界面*/
    @JSMethod
    public void rotationLive() {
        // Returns quietly if the host view was never built.
        if (kLineLayout==null){
            return;
        }
        // In portrait with stock text enabled, the view is notified, indices recomputed and the
        // MACD panel shown; otherwise nothing changes.
        if (isShowStockText()) {
            kLineLayout.notifyView();
            entrySet.computeStockIndex();
            kLineLayout.showMACD();
        }
    }

    /**
     * Uses the default locale with no grouping and at most five fraction digits, so 0.123456
     * becomes "0.12346" and 1234.5 stays "1234.5"; null gives an empty string.
     */
    public static String double2Str(Double d) {
        if (d == null)
            return "";
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(5);
        return nf.format(d);
    }

    @WXComponentProp(name = "quoteData")
    public void KlineDate(String thdata) {
        // Length over 2 skips null, empty and two-character input such as "[]"; a parsed array
        // with no items is skipped too.
        if (thdata!=null&&thdata.length()>2){
            JSONArray transfer = JSONArray.parseArray(thdata);
            if (!transfer.isEmpty()){
                setKLineData(transfer);

            }
        }
    }

    /**
     * 左刷新后刷的数据
     */
    @JSMethod
    public void setloadMoreData(String quoteData) {
        // This older history answers a left refresh, so the flag is cleared before parsing and
        // setKLineData inserts the batch at the front.
        isRefreshData = false;
        KlineDate(quoteData);
    }

    /**
     * All entries are built before EntrySet is touched, so an item that fails to parse aborts the
     * whole batch unchanged; the exception is caught and logged with the package name as tag.
     */
    private void setKLineData(JSONArray transfer) {
        try {
            List<Entry> entries = new ArrayList<Entry>();
            for (Object item:transfer) {
                KLineBean kLineBean= JSONObject.parseObject(item.toString(),KLineBean.class);
                String typeTimeData = getTypeTimeData(kLineBean.getDateTime());
                // Prices are cast to float and the fifth constructor argument is passed as 0.
                Entry entry = new Entry((float) kLineBean.getOpen(), (float) kLineBean.getHigh(), (float) kLineBean.getLow(), (float) kLineBean.getClose(), 0, typeTimeData);
                // MACD signal goes to diff and the MACD line to macd; KDJ main and signal become K
                // and D; Bollinger moving, upper and lower become mb, up and dn.
                entry.setDiff(kLineBean.getMacd_Signal());
                entry.setMacd(kLineBean.getMacd_Macd());
                entry.setRsi1(kLineBean.getRsi_RSI());
                entry.setK(kLineBean.getKdj_Main());
                entry.setD(kLineBean.getKdj_Signal());
                entry.setMb(kLineBean.getBoll_Moving());
                entry.setUp(kLineBean.getBoll_Upper());
                entry.setDn(kLineBean.getBoll_Lower());
                entry.setma(kLineBean.getMa_Line());
                entry.setOsma(kLineBean.getOsma_Osma());
                entries.add(entry);
            }

            // Appends after a right refresh; any other batch, including the first, is inserted at
            // the front with the stored line message applied first.
            if (isRefreshData) {
                addData(entries);
            } else {
                entrySet.setLineData(lineData);
                insertData(entries);
            }
            // Whichever path ran, the text is then set from the newest entry's diff and macd if
            // MACD is shown, matching onCancelHighlight.
            if (entrySet!=null&&entrySet.getEntryList().size()>0&&kLineLayout.isShownMACD()) {
                kLineLayout.showMACD();
                StockIndex_Text.setText(mContext.getResources().getString(R.string.macd_normal)
                        +" "+ double2Str(entrySet.getEntryList().get(entrySet.getEntryList().size()-1).getDiff())+" "
                        +double2Str(entrySet.getEntryList().get(entrySet.getEntryList().size()-1).getMacd()));
            }
        }catch (Exception e){
            Log.e(mContext.getApplication().getPackageName(), "setKLineData Error"+e.getMessage());
        }

    }


    private void insertData(List<Entry> entries) {
        // The batch goes before existing entries, then indices are recomputed over the whole set
        // before the redraw.
        this.entrySet.insertFirst(entries);
        this.entrySet.computeStockIndex();
        kLineLayout.getKLineView().notifyDataSetChanged();
    }

    private void addData(List<Entry> entries) {
        this.entrySet.addEntries(entries);
        this.entrySet.computeStockIndex();
        kLineLayout.getKLineView().notifyDataSetChanged();
        // Reset so only the single batch following a right refresh is appended.
        isRefreshData = false;
    }
    @WXComponentProp(name = "typeChannelIndex")
    public void setTypeIndex(String string){
        // parseInt throws NumberFormatException on non-numeric input; a changed index rebuilds the
        // chart through setKLineLayout, discarding current entries.
        int newTypeIndex = Integer.parseInt(string);
        if (selectType!=newTypeIndex) {
            selectType=newTypeIndex;
            setKLineLayout();
        }

    }

    @WXComponentProp(name = "CandleNumber")
    public void setCandleNumber(int num){
        // Each SizeColor setter below returns with no change when the layout has no SizeColor.
        SizeColor sizeColor = kLineLayout.getSizeColor();
        if(sizeColor == null)
            return;
        sizeColor.setPortraitDefaultVisibleCount(num);
    }

    @WXComponentProp(name = "riseColor")
    public void setRiseColor(String color){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        Log.d("riseColor", color);
        if(sizeColor == null)
            return;
        // Color.parseColor throws IllegalArgumentException on an unrecognised string; the rise
        // colour is also used for neutral candles.
        sizeColor.setIncreasingColor(Color.parseColor(color));
        sizeColor.setNeutralColor(Color.parseColor(color));
    }

    @WXComponentProp(name = "dropColor")
    public void setFallColor(String color){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        Log.d("dropColor", color);
        if(sizeColor == null)
            return;
        sizeColor.setDecreasingColor(Color.parseColor(color));
    }

    @WXComponentProp(name = "formatYLabel")
    public void setFormatY(int num){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        if(sizeColor == null)
            return;
        // Builds a pattern with num zeros after the point: num 3 gives "0.000", and num 0 gives
        // "0.".
        String formatYLabel = "0.";
        for (int i = 0; i < num; i++){
            formatYLabel += "0";
        }
        sizeColor.setFormatYLabel(formatYLabel);
        sizeColor.setIsSetFormatYLabel(true);
    }

    @WXComponentProp(name = "currentColor")
    public void setCurrentColor(String color){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        Log.d("currentLineColor", color);
        if(sizeColor == null)
            return;
        sizeColor.setCurrentColor(Color.parseColor(color));
    }

    @WXComponentProp(name = "currentLineColor")
    public void setCurrentLineColor(String color){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        Log.d("currentLineColor", color);
        if(sizeColor == null)
            return;
        // The currentLineColor prop sets the MA5 colour.
        sizeColor.setMa5Color(Color.parseColor(color));
    }

    @WXComponentProp(name = "xLabelColor")
    public void setXLabelColor(String color){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        Log.d("xLabelColor", color);
        if(sizeColor == null)
            return;
        sizeColor.setXLabelColor(Color.parseColor(color));
    }

    @WXComponentProp(name = "yLabelColor")
    public void setYLabelColor(String color){
        SizeColor sizeColor = kLineLayout.getSizeColor();
        Log.d("yLabelColor", color);
        if(sizeColor == null)
            return;
        sizeColor.setYLabelColor(Color.parseColor(color));
    }

    /**
     * Runs on the UI thread, as it changes the entries and notifies the chart view. Empty or short
     * input is ignored, as in KlineDate.
     */
    @JSMethod(uiThread = true)
    public void setQuoteData(String dataList){
        if (dataList!=null&&dataList.length()>2){
            JSONArray transfer = JSONArray.parseArray(dataList);
            if (!transfer.isEmpty()){
                setKLineData(transfer);

            }
        }
    }

    @WXComponentProp(name = "socketLine")
    public void setLineData(String messageLine) {
        // socketLine and socketBid share lineData, so whichever arrived last is the one applied on
        // the next front insertion.
        lineData = messageLine;
        this.entrySet.setLineData(lineData);
        this.entrySet.computeStockIndex();
        kLineLayout.getKLineView().notifyDataSetChanged();
    }

    @WXComponentProp(name = "socketBid")
    public void setBidData(String messageLine) {
        lineData = messageLine;
        this.entrySet.setLineData(lineData);
        this.entrySet.computeStockIndex();
        kLineLayout.getKLineView().notifyDataSetChanged();
    }

    private String getTypeTimeData(String data) {
        String typeTimeData = "";
        // Index 1 to 3 gives "yyyy-MM-dd" labels; 0, 4 to 8 and any other value give "MM-dd
        // HH:mm".
        switch (selectType) {
            case 0:
                typeTimeData = DataTimeToMDHm(data);
                break;
            case 1:
            case 2:
            case 3:
                typeTimeData = DataTimeToYMD(data);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                typeTimeData = DataTimeToMDHm(data);
                break;
            default:
                typeTimeData = DataTimeToMDHm(data);
                break;
        }
        return typeTimeData;
    }

    private String DataTimeToYMD(String data) {
        Long timeStamp = extractTimeStamp(data);
        // The extracted digits are read as milliseconds since the epoch.
        Date date = new Date(timeStamp);
        return  dateFormat.format(date);
    }

    private Long extractTimeStamp(String data) {
        // Removes every non-digit, then drops the last four digits: "x1700000000000y1234" gives
        // 17000000000001234, then 1700000000000.
        String digits = data.replaceAll("[^0-9]*", "");
        // Fewer than four digits makes substring throw, and exactly four leaves an empty string
        // that Long.valueOf rejects; setKLineData catches both.
        digits = digits.substring(0, digits.length() - 4);
        return Long.valueOf(digits);
    }

    private String DataTimeToMDHm(String data) {
        Long timeStamp = extractTimeStamp(data);
        Date date = new Date(timeStamp);
        return monthTimeFormat.format(date);
    }


    private boolean isShowStockText() {
        // Indicator text shows only in portrait and when the layout's show-stock flag is set.
        return mContext.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT
                && kLineLayout.getShowStock();
    }
}
