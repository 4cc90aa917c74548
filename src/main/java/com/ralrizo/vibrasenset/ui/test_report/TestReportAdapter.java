/*
 * Binds each report row to one list item and chooses between a six-point foot layout and a
 * two-point layout based on the row's test type. For two-point rows, setTwoProtocolUI parses the
 * left and right readings through getTestValue. It picks icons, risk text and bar colors by
 * comparing the readings with GlobalVar thresholds, then passes them as text to one of six chart
 * builders. For six-point rows, setSixProtocolUI parses each side's readings into holder fields
 * and schedules a per-pixel recoloring of a foot bitmap. getNewColor takes those colors from a
 * color-map bitmap fetched from TestReportActivity. The holder keeps the bitmaps and the color-map
 * size in fields, so each must be set before the code that reads it runs.
 */
package com.ralrizo.vibrasenset.ui.test_report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.TestReportAdapterRowModel;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PercentageCalculatorUtils;
import com.ralrizo.vibrasenset.utils.ValueFormatterColdPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterColdPerceptionRight;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionRight;
import com.ralrizo.vibrasenset.utils.ValueFormatterWarmPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterWarmPerceptionRight;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of TestReportAdapterRowModel. Every item uses the same layout,
 * and all per-row work happens in ViewHolder.setData.
 */
public class TestReportAdapter extends RecyclerView.Adapter<TestReportAdapter.ViewHolder> {
    /**
     * Log tag passed to GlobalVar.printLog by the holders.
     */
    private final String TAG = TestReportAdapter.class.getSimpleName();
    /**
     * Held by reference. addData swaps it and clear empties it in place, so the caller's list
     * object changes too. It must not be null, because getItemCount reads its size.
     */
    private List<TestReportAdapterRowModel> list;
    /**
     * Used by the holders for drawables, colors and resources. Holders reach it as a field of the
     * enclosing adapter.
     */
    private Context ctx;

    /**
     * Stores both arguments exactly as given; the list is not copied.
     */
    public TestReportAdapter(Context ctx, List<TestReportAdapterRowModel> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_report, parent, false);
        return new ViewHolder(listItem);
    }

    /**
     * Replaces the whole list reference and rebinds every visible item. No diffing is done, so
     * single rows are not animated.
     */
    public void addData(List<TestReportAdapterRowModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the list object currently held, which is the caller's own list, then rebinds. After
     * this the adapter reports zero items.
     */
    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * All per-row state is written in setData; nothing is cached by position in the adapter.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(this.list.get(position));
    }


    @Override
    public int getItemCount() {
        // Size of the current list; a null list here would throw.
        return list.size();
    }

    /**
     * Non-static inner class, so it can use ctx and getTestValue of the adapter. One holder is
     * reused for many rows, which is why setData resets visibility and every chart builder creates
     * new chart data on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the two-point layout: title, result lines, risk texts and the bar chart shared
         * by all six chart builders.
         */
        private AppCompatTextView tvTitleLabel, tvLeftResult, tvRightResult, tvLeftRiskResult, tvRightRiskResult;
        private BarChart barchart;
        private AppCompatImageView ivLeft, ivRight, ivColorMap;
        private LinearLayoutCompat linTwoProtocol, linSixProtocol;

        /**
         * Views of the six-point foot layout. ivLeftLeg and ivRightLeg receive the recolored foot
         * bitmaps, and ivLegColorMap shows the gradient built in the constructor.
         */
        private ImageView ivLeftLeg, ivRightLeg, ivLegColorMap;
        /**
         * Text views for the six raw readings and the average of each side, filled as text without
         * parsing.
         */
        private AppCompatTextView tvLeftP1, tvLeftP2, tvLeftP3, tvLeftP4, tvLeftP5, tvLeftP6, tvLeftVPT,
                tvRightP1, tvRightP2, tvRightP3, tvRightP4, tvRightP5, tvRightP6, tvRightVPT;
        /**
         * Legend labels beside the two-point color map; each branch of setTwoProtocolUI rewrites
         * all three.
         */
        private AppCompatTextView tvColorMapTop, tvColorMapMiddle, tvColorMapBottom;

        /**
         * Rebuilt on every chart call. The Hand fields are used by the hand builders and the Leg
         * fields by the leg builders, but both draw into the same barchart view.
         */
        private BarDataSet barDataSetHand, barDataSetLeg;
        private ArrayList barEntriesHand, barEntriesLeg;

        /**
         * bitmapColorMap is the map for the current two-point row and is passed to
         * PercentageCalculatorUtils.getNewColor. bitmapColorMapLeg is the foot map that this
         * holder's own getNewColor samples.
         */
        private Bitmap bitmapColorMap, bitmapColorMapLeg;
        /**
         * Size of bitmapColorMapLeg, stored by setSixProtocolUI and read by getNewColor to choose
         * the sampling pixel.
         */
        private int colorMapWidth, colorMapHeight;
        /**
         * Looks up every view once so binding needs no further lookups, then paints the gradient
         * legend of the foot layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            tvTitleLabel = itemView.findViewById(R.id.tvTitleLabel);
            tvLeftResult = itemView.findViewById(R.id.tvLeftResult);
            tvRightResult = itemView.findViewById(R.id.tvRightResult);

            tvLeftRiskResult = itemView.findViewById(R.id.tvLeftRiskResult);
            tvRightRiskResult = itemView.findViewById(R.id.tvRightRiskResult);
            barchart = itemView.findViewById(R.id.barchart);

            ivLeft = itemView.findViewById(R.id.ivLeft);
            ivRight = itemView.findViewById(R.id.ivRight);
            ivColorMap = itemView.findViewById(R.id.ivColorMap);

            linTwoProtocol = itemView.findViewById(R.id.linTwoProtocol);
            linSixProtocol = itemView.findViewById(R.id.linSixProtocol);


            ivLeftLeg =  itemView.findViewById(R.id.ivLeftFoot);
            ivRightLeg =  itemView.findViewById(R.id.ivRightFoot);
            ivLegColorMap =  itemView.findViewById(R.id.ivColorMapFoot);

            tvLeftP1 = itemView.findViewById(R.id.tvLeftP1);
            tvLeftP2 = itemView.findViewById(R.id.tvLeftP2);
            tvLeftP3 = itemView.findViewById(R.id.tvLeftP3);
            tvLeftP4 = itemView.findViewById(R.id.tvLeftP4);
            tvLeftP5 = itemView.findViewById(R.id.tvLeftP5);
            tvLeftP6 = itemView.findViewById(R.id.tvLeftP6);
            tvLeftVPT = itemView.findViewById(R.id.tvLeftVpt);

            tvRightP1 = itemView.findViewById(R.id.tvRightP1);
            tvRightP2 = itemView.findViewById(R.id.tvRightP2);
            tvRightP3 = itemView.findViewById(R.id.tvRightP3);
            tvRightP4 = itemView.findViewById(R.id.tvRightP4);
            tvRightP5 = itemView.findViewById(R.id.tvRightP5);
            tvRightP6 = itemView.findViewById(R.id.tvRightP6);
            tvRightVPT = itemView.findViewById(R.id.tvRightVpt);

            tvColorMapTop = itemView.findViewById(R.id.tvColorMapTop);
            tvColorMapMiddle = itemView.findViewById(R.id.tvColorMapMiddle);
            tvColorMapBottom = itemView.findViewById(R.id.tvColorMapBottom);

            // Five stops spread evenly from bottom to top at 0, 25, 50, 75 and 100 percent. Yellow
            // at both middle stops makes the band from half to three quarters solid yellow, so red
            // appears only in the top quarter.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{Color.BLUE, Color.GREEN, Color.YELLOW, Color.YELLOW, Color.RED});
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            ivLegColorMap.setBackground(gd);
        }

        /**
         * Called from onBindViewHolder for each row shown, which may be a row different from the
         * one this holder showed before.
         */
        public void setData(TestReportAdapterRowModel model) {

            // Both layouts are hidden first because a reused holder may still be showing the other
            // one from an earlier row.
            linTwoProtocol.setVisibility(View.GONE);
            linSixProtocol.setVisibility(View.GONE);

            // Only vibration_foot, in any letter case, uses the six-point layout. Every other
            // value takes the two-point path, including types that setTwoProtocolUI does not
            // handle. A null test type throws here.
            if (model.getTestType().equalsIgnoreCase("vibration_foot")) {
                linSixProtocol.setVisibility(View.VISIBLE);
                setSixProtocolUI(model);
            } else {
                linTwoProtocol.setVisibility(View.VISIBLE);
                setTwoProtocolUI(model);
            }

        }

        /**
         * Parsed readings per side, kept as holder fields rather than locals. A null or empty
         * reading leaves its field unchanged: 0.0 on a fresh holder, or the value from the last
         * row bound on a reused holder.
         */
        private double p1ValueLeft = 0.00, p2ValueLeft = 0.00, p3ValueLeft = 0.00, p4ValueLeft = 0.00, p5ValueLeft =  0.00, p6ValueLeft = 0.00;
        private double p1ValueRight = 0.00, p2ValueRight = 0.00, p3ValueRight = 0.00, p4ValueRight = 0.00, p5ValueRight = 0.00, p6ValueRight = 0.00;
        /**
         * Fills the six-point layout. For each position record it writes the raw texts, parses the
         * readings into the fields above and starts the foot image for that side. Records whose
         * side is neither Left nor Right are skipped. If two records share a side, the later one's
         * texts stay and its image is set last.
         */
        private void setSixProtocolUI(TestReportAdapterRowModel model){
            // The map and its size must be stored before any foot image is drawn, because
            // getNewColor reads bitmapColorMapLeg, colorMapWidth and colorMapHeight. A null bitmap
            // from the activity would throw at getWidth.
            bitmapColorMapLeg = TestReportActivity.getBitmapColorMapFoot();
            colorMapWidth = bitmapColorMapLeg.getWidth();
            colorMapHeight = bitmapColorMapLeg.getHeight();
            GlobalVar.printLog(TAG, "colorMapWidth = " + colorMapWidth);
            GlobalVar.printLog(TAG, "colorMapHeight = " + colorMapHeight);
            // With a null or empty list, nothing in the six-point layout is written during this
            // bind.
            List<PositionDBModel> list = model.getPositions();
            if (list != null && !list.isEmpty()) {
                for (PositionDBModel positionModel : list) {
                    // Side names match in any letter case; a null body side throws here.
                    if (positionModel.getBodySide().equalsIgnoreCase("Left")) {
                        // Concatenation with an empty string turns a null reading into the text
                        // null.
                        tvLeftP1.setText(""+positionModel.getPosition1());
                        tvLeftP2.setText(""+positionModel.getPosition2());
                        tvLeftP3.setText(""+positionModel.getPosition3());
                        tvLeftP4.setText(""+positionModel.getPosition4());
                        tvLeftP5.setText(""+positionModel.getPosition5());
                        tvLeftP6.setText(""+positionModel.getPosition6());

                        // The average is only displayed; it plays no part in the foot image.
                        tvLeftVPT.setText(""+positionModel.getAvg());

                        // Parsing is skipped for null or empty text. Any other non-numeric text,
                        // including text of only spaces, makes Double.parseDouble throw
                        // NumberFormatException.
                        if (positionModel.getPosition1() != null && !positionModel.getPosition1().isEmpty()) {
                            p1ValueLeft = Double.parseDouble(positionModel.getPosition1());
                        }
                        if (positionModel.getPosition2() != null && !positionModel.getPosition2().isEmpty()) {
                            p2ValueLeft = Double.parseDouble(positionModel.getPosition2());
                        }
                        if (positionModel.getPosition3() != null && !positionModel.getPosition3().isEmpty()) {
                            p3ValueLeft = Double.parseDouble(positionModel.getPosition3());
                        }
                        if (positionModel.getPosition4() != null && !positionModel.getPosition4().isEmpty()) {
                            p4ValueLeft = Double.parseDouble(positionModel.getPosition4());
                        }
                        if (positionModel.getPosition5() != null && !positionModel.getPosition5().isEmpty()) {
                            p5ValueLeft = Double.parseDouble(positionModel.getPosition5());
                        }
                        if (positionModel.getPosition6() != null && !positionModel.getPosition6().isEmpty()) {
                            p6ValueLeft = Double.parseDouble(positionModel.getPosition6());
                        }
                        // Passes the fields rather than fresh locals, so a skipped reading
                        // contributes its earlier value. The call returns at once, and the image
                        // is drawn about 100 ms later.
                        createFootColorImageLeft("Left", p1ValueLeft, p2ValueLeft, p3ValueLeft, p4ValueLeft, p5ValueLeft, p6ValueLeft, ivLeftLeg);
                    }
                    // A separate if rather than else-if; the branches cannot both match, since one
                    // string cannot equal both names.
                    if (positionModel.getBodySide().equalsIgnoreCase("Right")) {
                        tvRightP1.setText(""+positionModel.getPosition1());
                        tvRightP2.setText(""+positionModel.getPosition2());
                        tvRightP3.setText(""+positionModel.getPosition3());
                        tvRightP4.setText(""+positionModel.getPosition4());
                        tvRightP5.setText(""+positionModel.getPosition5());
                        tvRightP6.setText(""+positionModel.getPosition6());

                        tvRightVPT.setText(""+positionModel.getAvg());

                        if (positionModel.getPosition1() != null && !positionModel.getPosition1().isEmpty()) {
                            p1ValueRight = Double.parseDouble(positionModel.getPosition1());
                        }
                        if (positionModel.getPosition2() != null && !positionModel.getPosition2().isEmpty()) {
                            p2ValueRight = Double.parseDouble(positionModel.getPosition2());
                        }
                        if (positionModel.getPosition3() != null && !positionModel.getPosition3().isEmpty()) {
                            p3ValueRight = Double.parseDouble(positionModel.getPosition3());
                        }
                        if (positionModel.getPosition4() != null && !positionModel.getPosition4().isEmpty()) {
                            p4ValueRight = Double.parseDouble(positionModel.getPosition4());
                        }
                        if (positionModel.getPosition5() != null && !positionModel.getPosition5().isEmpty()) {
                            p5ValueRight = Double.parseDouble(positionModel.getPosition5());
                        }
                        if (positionModel.getPosition6() != null && !positionModel.getPosition6().isEmpty()) {
                            p6ValueRight = Double.parseDouble(positionModel.getPosition6());
                        }
                        // Passing Right makes the drawing appear mirrored horizontally, as the
                        // legType check at the end of the runnable decides.
                        createFootColorImageRight("Right", p1ValueRight, p2ValueRight, p3ValueRight, p4ValueRight, p5ValueRight, p6ValueRight, ivRightLeg);
                    }
                }
            }

        }

        /**
         * Handles vibration, hot and cold in any letter case, each split into hand and leg by
         * isHand. Every branch follows the same steps: set the legend numbers and color-map image,
         * load the matching map bitmap and parse both sides. It then picks the icon, risk text and
         * bar color per side, hides icon and risk text for small readings, and draws the chart.
         * Other test types leave the two-point layout contents as they were.
         */
        private void setTwoProtocolUI(TestReportAdapterRowModel model){
            if (model.getTestType().equalsIgnoreCase("vibration")) {
                tvTitleLabel.setText(tvTitleLabel.getContext().getString(R.string.txt_vibration_perception_test));
                // The result lines use the raw strings, while risk and chart use the numbers from
                // getTestValue. A null reading therefore shows as null in the text but counts as 0
                // below.
                tvLeftResult.setText("L: Vibration level:" + model.getLeftValue() + ", indicating ");
                tvRightResult.setText("R: Vibration level:" + model.getRightValue() + ", indicating ");

                // Only the text true, in any letter case, selects the hand branch. Any other text,
                // such as false or an empty string, selects the leg branch, and null throws.
                if (model.getIsHand().equalsIgnoreCase("true")) {
                    // Legend labels for the vibration map, from top to bottom, on the same 0 to 25
                    // range used for the color percentage below.
                    tvColorMapTop.setText(" 25");
                    tvColorMapMiddle.setText(" 12");
                    tvColorMapBottom.setText(" 0");

                    GlobalVar.printLog(TAG, "VIBRATION Hand");
                    // This drawable is the visible legend. The bitmap loaded next is only sampled
                    // for bar colors and is never shown.
                    ivColorMap.setBackground(ctx.getDrawable(R.drawable.vpt_hand_color_map));
                    bitmapColorMap = TestReportActivity.getBitmapColorMapForListVptHand();

                    // Both sides are parsed once and reused for risk, visibility and the chart.
                    double leftValue = getTestValue(model.getLeftValue());
                    double rightValue = getTestValue(model.getRightValue());

                    int leftColorLine, rightColorLine;
                    // A null or empty reading counts as 0 through getTestValue above. Hand
                    // vibration counts as low risk up to and including 10.
                    if (leftValue <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_hand_vpt_green_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        leftColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_hand_vpt_red_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        // Above the threshold, the bar takes the map color at the reading's
                        // position in the 0 to 25 range, matching the legend. At or below it, the
                        // bar is a fixed green.
                        leftColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftValue, 0, 25), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (rightValue <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                        // The drawable is resolved through the left icon's context; both icons
                        // belong to the same item view.
                        ivRight.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_right_hand_vpt_green_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        rightColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivRight.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_right_hand_vpt_red_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        rightColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightValue, 0, 25), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    // Readings below 1, including a missing one counted as 0, hide that side's
                    // icon and risk text. The result line stays visible either way.
                    if (leftValue >= 1) {
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeftRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.GONE);
                        tvLeftRiskResult.setVisibility(View.GONE);
                    }

                    if (rightValue >= 1) {
                        ivRight.setVisibility(View.VISIBLE);
                        tvRightRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        tvRightRiskResult.setVisibility(View.GONE);
                    }

                    // The numbers go back to text in Double.toString form, so zero arrives as 0.0
                    // and a reading such as 12.5 keeps its decimal. The builders rely on the 0.0
                    // form to drop a bar.
                    createHandChartVibration(barchart, "" + leftValue, "" + rightValue, leftColorLine, rightColorLine);
                } else {
                    // Same flow as the hand branch, using leg drawables, the leg map and the leg
                    // threshold. The color percentage still uses the 0 to 25 range.
                    GlobalVar.printLog(TAG, "VIBRATION Leg");

                    tvColorMapTop.setText(" 25");
                    tvColorMapMiddle.setText(" 12");
                    tvColorMapBottom.setText(" 0");

                    ivColorMap.setBackground(ctx.getDrawable(R.drawable.vpt_leg_color_map));
                    bitmapColorMap = TestReportActivity.getBitmapColorMapForListVptLeg();

                    double leftValue = getTestValue(model.getLeftValue());
                    double rightValue = getTestValue(model.getRightValue());

                    int leftColorLine, rightColorLine;
                    // Low risk up to and including the leg threshold, the same direction as the
                    // hand check.
                    if (leftValue <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_leg_vpt_green_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        leftColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_leg_vpt_red_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        leftColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftValue, 0, 25), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (rightValue <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                        ivRight.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_right_leg_vpt_green_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        rightColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivRight.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_right_leg_vpt_red_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        rightColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightValue, 0, 25), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (leftValue >= 1) {
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeftRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.GONE);
                        tvLeftRiskResult.setVisibility(View.GONE);
                    }

                    if (rightValue >= 1) {
                        ivRight.setVisibility(View.VISIBLE);
                        tvRightRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        tvRightRiskResult.setVisibility(View.GONE);
                    }
                    // Uses the leg builder, which fills barEntriesLeg instead of barEntriesHand;
                    // both builders apply the same chart settings.
                    createLegChartVibration(barchart, "" + leftValue, "" + rightValue, leftColorLine, rightColorLine);
                }
            } else if (model.getTestType().equalsIgnoreCase("hot")) {
                // Warm readings use the 32 to 50 scale for the legend, the color percentage and
                // the chart axis.
                tvTitleLabel.setText(tvTitleLabel.getContext().getString(R.string.txt_warm_perception_test));
                tvLeftResult.setText("L: Warm level:" + model.getLeftValue() + ", indicating ");
                tvRightResult.setText("R: Warm level:" + model.getRightValue() + ", indicating ");

                if (model.getIsHand().equalsIgnoreCase("true")) {
                    GlobalVar.printLog(TAG, "Warm Hand");

                    // Legend labels top to bottom; 41 sits halfway between 32 and 50.
                    tvColorMapTop.setText(" 50");
                    tvColorMapMiddle.setText(" 41");
                    tvColorMapBottom.setText(" 32");

                    ivColorMap.setBackground(ctx.getDrawable(R.drawable.wpt_hand_color_map));
                    bitmapColorMap = TestReportActivity.getBitmapColorMapForListWptHand();

                    double leftValue = getTestValue(model.getLeftValue());
                    double rightValue = getTestValue(model.getRightValue());

                    int leftColorLine, rightColorLine;
                    // As with vibration, a reading at or below the threshold gets the low-risk
                    // text, and a higher one gets the high-risk text.
                    if (leftValue <= GlobalVar.TEST_HAND_RANGE.WARM) {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        leftColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        // Colors for high readings are taken across 32 to 50, the same bounds as
                        // the legend labels set above.
                        leftColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftValue, 32, 50), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (rightValue <= GlobalVar.TEST_HAND_RANGE.WARM) {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        rightColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        rightColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightValue, 32, 50), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    // Any reading on the 32 to 50 scale passes this check; only a missing reading,
                    // counted as 0, hides the icon and risk text.
                    if (leftValue >= 1) {
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeftRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.GONE);
                        tvLeftRiskResult.setVisibility(View.GONE);
                    }

                    if (rightValue >= 1) {
                        ivRight.setVisibility(View.VISIBLE);
                        tvRightRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        tvRightRiskResult.setVisibility(View.GONE);
                    }
                    // The hand warm builder draws both y axes from 32 to 50.
                    createHandChartWarm(barchart, "" + leftValue, "" + rightValue, leftColorLine, rightColorLine);
                } else {
                    GlobalVar.printLog(TAG, "Warm Leg");

                    tvColorMapTop.setText(" 50");
                    tvColorMapMiddle.setText(" 41");
                    tvColorMapBottom.setText(" 32");

                    ivColorMap.setBackground(ctx.getDrawable(R.drawable.wpt_leg_color_map));
                    bitmapColorMap = TestReportActivity.getBitmapColorMapForListWptLeg();

                    double leftValue = getTestValue(model.getLeftValue());
                    double rightValue = getTestValue(model.getRightValue());

                    int leftColorLine, rightColorLine;
                    // Leg variant of the warm branch; only drawables, map and threshold differ
                    // from the hand branch.
                    if (leftValue <= GlobalVar.TEST_LEG_RANGE.WARM) {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_green_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        leftColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_red_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        // Same 32 to 50 bounds as the hand branch, so one value gives the same
                        // position on either map.
                        leftColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftValue, 32, 50), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (rightValue <= GlobalVar.TEST_LEG_RANGE.WARM) {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_green_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        rightColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_red_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        rightColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightValue, 32, 50), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (leftValue >= 1) {
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeftRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.GONE);
                        tvLeftRiskResult.setVisibility(View.GONE);
                    }

                    if (rightValue >= 1) {
                        ivRight.setVisibility(View.VISIBLE);
                        tvRightRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        tvRightRiskResult.setVisibility(View.GONE);
                    }
                    createLegChartWarm(barchart, "" + leftValue, "" + rightValue, leftColorLine, rightColorLine);
                }

            } else if (model.getTestType().equalsIgnoreCase("cold")) {
                // Cold reverses the comparison: a reading at or above the threshold is low risk,
                // and lower readings are high risk. This matches the legend, which runs from 10 at
                // the top to 32 at the bottom.
                tvTitleLabel.setText(tvTitleLabel.getContext().getString(R.string.txt_cold_perception_test));
                tvLeftResult.setText("L: Cold level:" + model.getLeftValue() + ", indicating ");
                tvRightResult.setText("R: Cold level:" + model.getRightValue() + ", indicating ");

                if (model.getIsHand().equalsIgnoreCase("true")) {
                    GlobalVar.printLog(TAG, "Cold Hand");

                    // Legend labels top to bottom; unlike the other tests, the larger number is at
                    // the bottom.
                    tvColorMapTop.setText(" 10");
                    tvColorMapMiddle.setText(" 21");
                    tvColorMapBottom.setText(" 32");

                    ivColorMap.setBackground(ctx.getDrawable(R.drawable.cpt_hand_color_map));
                    bitmapColorMap = TestReportActivity.getBitmapColorMapForListCptHand();

                    double leftValue = getTestValue(model.getLeftValue());
                    double rightValue = getTestValue(model.getRightValue());

                    int leftColorLine, rightColorLine;
                    // Note the >= here, in contrast to the <= used for vibration and warm.
                    if (leftValue >= GlobalVar.TEST_HAND_RANGE.COLD) {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        leftColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        // The bounds are passed as 32 then 10, the reverse of the warm order,
                        // matching this legend's bottom and top labels.
                        leftColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftValue, 32, 10), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (rightValue >= GlobalVar.TEST_HAND_RANGE.COLD) {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        rightColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        rightColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightValue, 32, 10), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    // The hide limit here is 15 rather than 1. A cold reading under 15, or a
                    // missing one counted as 0, hides that side's icon and risk text.
                    if (leftValue >= 15) {
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeftRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.GONE);
                        tvLeftRiskResult.setVisibility(View.GONE);
                    }

                    if (rightValue >= 15) {
                        ivRight.setVisibility(View.VISIBLE);
                        tvRightRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        tvRightRiskResult.setVisibility(View.GONE);
                    }
                    // The cold builders turn each value into a bar height before drawing, unlike
                    // the vibration and warm builders.
                    createHandChartCold(barchart, "" + leftValue, "" + rightValue, leftColorLine, rightColorLine);
                } else {
                    GlobalVar.printLog(TAG, "Cold Leg");

                    tvColorMapTop.setText(" 10");
                    tvColorMapMiddle.setText(" 21");
                    tvColorMapBottom.setText(" 32");

                    ivColorMap.setBackground(ctx.getDrawable(R.drawable.cpt_leg_color_map));
                    bitmapColorMap = TestReportActivity.getBitmapColorMapForListCptLeg();

                    double leftValue = getTestValue(model.getLeftValue());
                    double rightValue = getTestValue(model.getRightValue());

                    int leftColorLine, rightColorLine;
                    // Leg variant of the cold branch, with the leg threshold and leg drawables but
                    // the same 32 to 10 bounds.
                    if (leftValue >= GlobalVar.TEST_LEG_RANGE.COLD) {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_green_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        leftColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivLeft.setBackground(ivLeft.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_red_new));
                        tvLeftRiskResult.setText(tvLeftRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        leftColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftValue, 32, 10), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    if (rightValue >= GlobalVar.TEST_LEG_RANGE.COLD) {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_green_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_low_risk));
                        rightColorLine = ContextCompat.getColor(ctx, R.color.color_green_graph);
                    } else {
                        ivRight.setBackground(ivRight.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_red_new));
                        tvRightRiskResult.setText(tvRightRiskResult.getContext().getString(R.string.txt_pdf_high_risk));
                        rightColorLine = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightValue, 32, 10), bitmapColorMap.getWidth(), bitmapColorMap.getHeight(), bitmapColorMap);
                    }

                    // Same limit of 15 as the hand cold branch.
                    if (leftValue >= 15) {
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeftRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.GONE);
                        tvLeftRiskResult.setVisibility(View.GONE);
                    }

                    if (rightValue >= 15) {
                        ivRight.setVisibility(View.VISIBLE);
                        tvRightRiskResult.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        tvRightRiskResult.setVisibility(View.GONE);
                    }

                    // Draws through the leg cold builder, which uses the same height transform as
                    // the hand one.
                    createLegChartCold(barchart, "" + leftValue, "" + rightValue, leftColorLine, rightColorLine);
                }
            }
        }

        /**
         * Builds a two-bar chart with left at x = 1 and right at x = 2 on a 0 to 28 axis, and
         * turns off all touch interaction so the chart in a list row stays fixed. Every builder
         * replaces the data and reapplies all settings on each call, because the chart view is
         * reused between rows.
         */
        private void createLegChartVibration(BarChart barchart, String left, String right,
                                             int colorLeft, int colorRight) {
            barchart.setDrawGridBackground(false);
            barchart.setDrawBarShadow(false);
            barchart.setDrawBorders(false);

            barEntriesLeg = new ArrayList<>();
            // A side whose text is exactly "0" or "0.0" gets no bar; "0.00" or an empty string
            // does not match, and an empty string would throw in parseFloat. When the left side is
            // skipped, the right bar becomes the first entry and is given colorRight alone.
            if (!left.equalsIgnoreCase("0.0") && !left.equalsIgnoreCase("0")) {
                barEntriesLeg.add(new BarEntry(1f, Float.parseFloat(left)));
            }
            // The right side is checked on its own, so either bar can be missing, or both, which
            // leaves the data set empty.
            if (!right.equalsIgnoreCase("0.0") && !right.equalsIgnoreCase("0")) {
                barEntriesLeg.add(new BarEntry(2f, Float.parseFloat(right)));
            }
            // The empty label has no effect on screen, because the legend is disabled below.
            barDataSetLeg = new BarDataSet(barEntriesLeg, "");
            // Colors are applied by entry index and repeat when there are more entries than
            // colors. With both sides present, left gets colorLeft and right gets colorRight. With
            // left skipped, the single bar gets colorRight. With right skipped, the left bar still
            // gets colorLeft.
            barDataSetLeg.setColors(left.equalsIgnoreCase("0.0") || left.equalsIgnoreCase("0") ? new int[]{colorRight} : new int[]{colorLeft, colorRight});
            BarData data = new BarData(barDataSetLeg);
            // Setting new data replaces whatever the reused chart held from its previous row.
            barchart.setData(data);
            barchart.getDescription().setEnabled(false);
            barchart.getLegend().setEnabled(false);
            // Resets any earlier zoom on this reused chart before the axes are set.
            barchart.setScaleMinima(0f, 0f);
            barchart.fitScreen();
            YAxis leftAxis = barchart.getAxisLeft();
            // Eight labels forced evenly between 0 and 28 fall every 4 units: 0, 4, 8 and so on up
            // to 28.
            leftAxis.setAxisMaximum(28f);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setTextSize(6);
            leftAxis.setLabelCount(8, true);
            // The label text comes from ValueFormatterVibrationPerceptionLeft rather than from the
            // raw tick value.
            leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());

            // Bar tops show the value rounded to a whole number. Math.round rounds halves up, so
            // 12.6 and 12.5 both appear as 13.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getBarLabel(BarEntry barEntry) {
                    return "" + Math.round(barEntry.getY());
                }
            });

            // The right axis repeats the left range and tick count so the two sides line up; only
            // its formatter differs.
            barchart.getAxisRight().setAxisMaximum(28f);
            barchart.getAxisRight().setAxisMinimum(0f);
            barchart.getAxisRight().setLabelCount(8, true);
            barchart.getAxisRight().setTextSize(6);
            barchart.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight());

            // Hides the vertical axis lines on both sides; their labels still show.
            barchart.getAxisLeft().setDrawAxisLine(false);
            barchart.getAxisRight().setDrawAxisLine(false);

            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(6);
            xAxis.setDrawGridLines(false);
            // draw x label text
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // Positions 1 and 2 take L and R from listLandR. Position 0 and any other
                    // value give a blank, and with granularity 1 only whole positions are
                    // requested.
                    String valReturn = "";
                    if (value == 0f) {
                        valReturn = "";
                    } else if (value == 1f) {
                        valReturn = listLandR[0];
                    } else if (value == 2f) {
                        valReturn = listLandR[1];
                    }
                    return valReturn;
                }
            });

            // Labels sit under each whole x position rather than between positions, so L and R
            // line up with the bars at 1 and 2.
            xAxis.setCenterAxisLabels(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);

            // Drag, scale, pinch and double-tap are all turned off, so touches on the row do not
            // move the chart.
            barchart.setDragEnabled(false);
            // The width is in x units, so each bar spans from its position minus 0.075 to its
            // position plus 0.075, for example 0.925 to 1.075 for the left bar.
            data.setBarWidth(0.15f); // set custom bar width

            // Starting the x axis at 0 leaves a blank first slot before the left bar; the maximum
            // is taken from the data.
            barchart.getXAxis().setAxisMinimum(0);
            barchart.setScaleEnabled(false);
            barchart.setPinchZoom(false);
            barchart.setDoubleTapToZoomEnabled(false);

            barchart.animate();
            // Makes the chart redraw with the data and settings just applied.
            barchart.invalidate();
        }


        /**
         * The same chart as createLegChartVibration, but it fills barEntriesHand and
         * barDataSetHand instead.
         */
        private void createHandChartVibration(BarChart barchart, String left, String right,
                                              int colorLeft, int colorRight) {
            barchart.setDrawGridBackground(false);
            barchart.setDrawBarShadow(false);
            barchart.setDrawBorders(false);

            barEntriesHand = new ArrayList<>();
            // Same zero rule as the leg builder: only the texts 0 and 0.0 drop a bar, and other
            // text goes to parseFloat.
            if (!left.equalsIgnoreCase("0.0") && !left.equalsIgnoreCase("0")) {
                barEntriesHand.add(new BarEntry(1f, Float.parseFloat(left)));
            }
            if (!right.equalsIgnoreCase("0.0") && !right.equalsIgnoreCase("0")) {
                barEntriesHand.add(new BarEntry(2f, Float.parseFloat(right)));
            }
            barDataSetHand = new BarDataSet(barEntriesHand, "");
            // Same color rule as the other builders, based on the left text rather than on the
            // entries actually built.
            barDataSetHand.setColors(left.equalsIgnoreCase("0.0") || left.equalsIgnoreCase("0") ? new int[]{colorRight} : new int[]{colorLeft, colorRight});
            BarData data = new BarData(barDataSetHand);
            barchart.setData(data);
            barchart.getDescription().setEnabled(false);
            barchart.getLegend().setEnabled(false);
            YAxis leftAxis = barchart.getAxisLeft();
            barchart.setScaleMinima(0f, 0f);
            barchart.fitScreen();
            // Same 0 to 28 range and eight ticks as the leg vibration chart.
            leftAxis.setAxisMaximum(28f);

            leftAxis.setAxisMinimum(0f);
            leftAxis.setTextSize(6);
            leftAxis.setLabelCount(8, true);
            leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());

            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getBarLabel(BarEntry barEntry) {
                    return "" + Math.round(barEntry.getY());
                }
            });

            barchart.getAxisRight().setAxisMaximum(28f);
            barchart.getAxisRight().setAxisMinimum(0f);
            barchart.getAxisRight().setLabelCount(8, true);
            barchart.getAxisRight().setTextSize(6);
            barchart.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight()); // set labels

            barchart.getAxisLeft().setDrawAxisLine(false);
            barchart.getAxisRight().setDrawAxisLine(false);

            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(6);

            // draw x label text
            xAxis.setDrawGridLines(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    String valReturn = "";
                    if (value == 0f) {
                        valReturn = "";
                    } else if (value == 1f) {
                        valReturn = listLandR[0];
                    } else if (value == 2f) {
                        valReturn = listLandR[1];
                    }
                    return valReturn;
                }
            });

            xAxis.setCenterAxisLabels(false);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);

            barchart.setDragEnabled(false);
            data.setBarWidth(0.15f); // set custom bar width

            barchart.getXAxis().setAxisMinimum(0);
            barchart.setScaleEnabled(false);
            barchart.setPinchZoom(false);
            barchart.setDoubleTapToZoomEnabled(false);

            barchart.animate();
            barchart.invalidate();
        }

        /**
         * Warm version of the chart, with the same layout and bar rules and both y axes running
         * from 32 to 50.
         */
        private void createLegChartWarm(BarChart barchart, String left, String right,
                                        int colorLeft, int colorRight) {
            barchart.setDrawGridBackground(false);
            barchart.setDrawBarShadow(false);
            barchart.setDrawBorders(false);

            barEntriesLeg = new ArrayList<>();
            // Readings are plotted as given, so a bar rises from the axis bottom at 32 to the
            // reading.
            if (!left.equalsIgnoreCase("0.0") && !left.equalsIgnoreCase("0")) {
                barEntriesLeg.add(new BarEntry(1f, Float.parseFloat(left)));
            }
            if (!right.equalsIgnoreCase("0.0") && !right.equalsIgnoreCase("0")) {
                barEntriesLeg.add(new BarEntry(2f, Float.parseFloat(right)));
            }
            barDataSetLeg = new BarDataSet(barEntriesLeg, "");
            // Same color rule as the vibration builders.
            barDataSetLeg.setColors(left.equalsIgnoreCase("0.0") || left.equalsIgnoreCase("0") ? new int[]{colorRight} : new int[]{colorLeft, colorRight});
            BarData data = new BarData(barDataSetLeg);
            barchart.setData(data);
            barchart.getDescription().setEnabled(false);
            barchart.getLegend().setEnabled(false);
            YAxis leftAxis = barchart.getAxisLeft();
            barchart.setScaleMinima(0f, 0f);
            barchart.fitScreen();

            // Seven labels spread evenly over 32 to 50 fall every 3 units: 32, 35, 38, 41, 44, 47
            // and 50. 41 is also the legend's middle label.
            leftAxis.setAxisMaximum(50f);
            leftAxis.setAxisMinimum(32f);
            leftAxis.setTextSize(6);
            leftAxis.setLabelCount(7, true);
            leftAxis.setValueFormatter(new ValueFormatterWarmPerceptionLeft());

            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getBarLabel(BarEntry barEntry) {
                    // Same whole-number rounding as the vibration labels.
                    return "" + Math.round(barEntry.getY());
                }
            });

            barchart.getAxisRight().setAxisMaximum(50f);
            barchart.getAxisRight().setAxisMinimum(32f);
            barchart.getAxisRight().setLabelCount(7, true);
            barchart.getAxisRight().setTextSize(6);
            barchart.getAxisRight().setValueFormatter(new ValueFormatterWarmPerceptionRight());

            barchart.getAxisLeft().setDrawAxisLine(false);
            barchart.getAxisRight().setDrawAxisLine(false);

            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(6);

            // draw x label text
            xAxis.setDrawGridLines(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    String valReturn = "";
                    if (value == 0f) {
                        valReturn = "";
                    } else if (value == 1f) {
                        valReturn = listLandR[0];
                    } else if (value == 2f) {
                        valReturn = listLandR[1];
                    }
                    return valReturn;
                }
            });
            xAxis.setCenterAxisLabels(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);

            barchart.setDragEnabled(false);
            data.setBarWidth(0.15f); // set custom bar width
            barchart.getXAxis().setAxisMinimum(0);
            barchart.setScaleEnabled(false);
            barchart.setPinchZoom(false);
            barchart.setDoubleTapToZoomEnabled(false);

            barchart.animate();
            barchart.invalidate();
        }

        /**
         * Hand version of the warm chart, identical apart from using the Hand entry and data-set
         * fields.
         */
        private void createHandChartWarm(BarChart barchart, String left, String right,
                                         int colorLeft, int colorRight) {
            barchart.setDrawGridBackground(false);
            barchart.setDrawBarShadow(false);
            barchart.setDrawBorders(false);

            barEntriesHand = new ArrayList<>();
            if (!left.equalsIgnoreCase("0.0") && !left.equalsIgnoreCase("0")) {
                barEntriesHand.add(new BarEntry(1f, Float.parseFloat(left)));
            }
            if (!right.equalsIgnoreCase("0.0") && !right.equalsIgnoreCase("0")) {
                barEntriesHand.add(new BarEntry(2f, Float.parseFloat(right)));
            }
            barDataSetHand = new BarDataSet(barEntriesHand, "");
            barDataSetHand.setColors(left.equalsIgnoreCase("0.0") || left.equalsIgnoreCase("0") ? new int[]{colorRight} : new int[]{colorLeft, colorRight});
            BarData data = new BarData(barDataSetHand);
            barchart.setData(data);
            barchart.getDescription().setEnabled(false);
            barchart.getLegend().setEnabled(false);
            YAxis leftAxis = barchart.getAxisLeft();
            barchart.setScaleMinima(0f, 0f);
            barchart.fitScreen();
            // Same 32 to 50 range and seven ticks as the leg warm chart.
            leftAxis.setAxisMaximum(50f);
            leftAxis.setAxisMinimum(32f);
            leftAxis.setTextSize(6);
            leftAxis.setLabelCount(7, true);
            leftAxis.setValueFormatter(new ValueFormatterWarmPerceptionLeft());
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getBarLabel(BarEntry barEntry) {
                    return "" + Math.round(barEntry.getY());
                }
            });
            barchart.getAxisRight().setAxisMaximum(50f);
            barchart.getAxisRight().setAxisMinimum(32f);
            barchart.getAxisRight().setLabelCount(7, true);
            barchart.getAxisRight().setTextSize(6);
            barchart.getAxisRight().setValueFormatter(new ValueFormatterWarmPerceptionRight()); // set labels

            barchart.getAxisLeft().setDrawAxisLine(false);
            barchart.getAxisRight().setDrawAxisLine(false);

            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(6);

            // draw x label text
            xAxis.setDrawGridLines(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    String valReturn = "";
                    if (value == 0f) {
                        valReturn = "";
                    } else if (value == 1f) {
                        valReturn = listLandR[0];
                    } else if (value == 2f) {
                        valReturn = listLandR[1];
                    }
                    return valReturn;
                }
            });
            xAxis.setCenterAxisLabels(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);

            barchart.setDragEnabled(false);
            data.setBarWidth(0.15f); // set custom bar width
            barchart.getXAxis().setAxisMinimum(0);
            barchart.setScaleEnabled(false);
            barchart.setPinchZoom(false);
            barchart.setDoubleTapToZoomEnabled(false);

            barchart.animate();
            barchart.invalidate();
        }

        /**
         * Cold version of the chart, which plots transformed heights instead of raw values. Both y
         * axes run from 8 to 32 with 7 labels, so the ticks fall every 4 units.
         */
        private void createLegChartCold(BarChart barchart, String left, String right,
                                        int colorLeft, int colorRight) {
            barchart.setDrawGridBackground(false);
            barchart.setDrawBarShadow(false);
            barchart.setDrawBorders(false);

            barEntriesLeg = new ArrayList<>();
            // Cold values are inverted so that a lower temperature gives a taller bar
            float leftBarHeight = 32 - Float.parseFloat(left) + 8;
            float rightBarHeight = 32 - Float.parseFloat(right) + 8;
            // Both heights are computed before this check, so parseFloat runs even for a skipped
            // side. A reading of 20 gives height 32 - 20 + 8 = 20, and a reading of 10 gives 30. A
            // reading of 32 gives 8, the bottom of the axis, so its bar has no visible height.
            if (!left.equalsIgnoreCase("0.0") && !left.equalsIgnoreCase("0")) {

                barEntriesLeg.add(new BarEntry(1f, leftBarHeight));
            }
            if (!right.equalsIgnoreCase("0.0") && !right.equalsIgnoreCase("0")) {
                barEntriesLeg.add(new BarEntry(2f, rightBarHeight));
            }
            barDataSetLeg = new BarDataSet(barEntriesLeg, "");
            // Same color rule as the other builders, based on the left text.
            barDataSetLeg.setColors(left.equalsIgnoreCase("0.0") || left.equalsIgnoreCase("0") ? new int[]{colorRight} : new int[]{colorLeft, colorRight});
            BarData data = new BarData(barDataSetLeg);
            barchart.setData(data);
            barchart.getDescription().setEnabled(false);
            barchart.getLegend().setEnabled(false);
            YAxis leftAxis = barchart.getAxisLeft();
            barchart.setScaleMinima(0f, 0f);
            barchart.fitScreen();
            // The axis spans 8 to 32, which covers the heights of readings from 8 to 32. The axis
            // formatters decide which number each tick shows.
            leftAxis.setAxisMaximum(32f);
            leftAxis.setAxisMinimum(8f);
            leftAxis.setTextSize(6);
            leftAxis.setLabelCount(7, true);
            leftAxis.setValueFormatter(new ValueFormatterColdPerceptionLeft());
            // For a reading of 20 the height is 20, and the label computes round(20 - 32 - 8) =
            // -20, whose absolute value 20 is the reading again.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getBarLabel(BarEntry barEntry) {
                    // undo the inversion to show the measured value
                    int val = Math.round(barEntry.getY() - 32 - 8);
                    return "" + Math.abs(val);
                }
            });
            barchart.getAxisRight().setAxisMaximum(32f);
            barchart.getAxisRight().setAxisMinimum(8f);
            barchart.getAxisRight().setLabelCount(7, true);
            barchart.getAxisRight().setTextSize(6);
            barchart.getAxisRight().setValueFormatter(new ValueFormatterColdPerceptionRight()); // set labels

            barchart.getAxisLeft().setDrawAxisLine(false);
            barchart.getAxisRight().setDrawAxisLine(false);
            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(6);
            // draw x label text
            xAxis.setDrawGridLines(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    String valReturn = "";
                    if (value == 0f) {
                        valReturn = "";
                    } else if (value == 1f) {
                        valReturn = listLandR[0];
                    } else if (value == 2f) {
                        valReturn = listLandR[1];
                    }
                    return valReturn;
                }
            });
            xAxis.setCenterAxisLabels(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);

            barchart.setDragEnabled(false);
            data.setBarWidth(0.15f); // set custom bar width
            barchart.getXAxis().setAxisMinimum(0);
            barchart.setScaleEnabled(false);
            barchart.setPinchZoom(false);
            barchart.setDoubleTapToZoomEnabled(false);
            barchart.animate();
            barchart.invalidate();
        }

        /**
         * Hand version of the cold chart, using the same transform and axes but the Hand fields.
         */
        private void createHandChartCold(BarChart barchart, String left, String right,
                                         int colorLeft, int colorRight) {
            barchart.setDrawGridBackground(false);
            barchart.setDrawBarShadow(false);
            barchart.setDrawBorders(false);

            barEntriesHand = new ArrayList<>();
            // Cold values are inverted so that a lower temperature gives a taller bar
            float leftBarHeight = 32 - Float.parseFloat(left) + 8;
            float rightBarHeight = 32 - Float.parseFloat(right) + 8;
            // Same zero rule; a skipped side's height was still computed above.
            if (!left.equalsIgnoreCase("0.0") && !left.equalsIgnoreCase("0")) {
                barEntriesHand.add(new BarEntry(1f, leftBarHeight));
            }
            if (!right.equalsIgnoreCase("0.0") && !right.equalsIgnoreCase("0")) {
                barEntriesHand.add(new BarEntry(2f, rightBarHeight));
            }
            barDataSetHand = new BarDataSet(barEntriesHand, "");
            barDataSetHand.setColors(left.equalsIgnoreCase("0.0") || left.equalsIgnoreCase("0") ? new int[]{colorRight} : new int[]{colorLeft, colorRight});
            BarData data = new BarData(barDataSetHand);
            barchart.setData(data);
            barchart.getDescription().setEnabled(false);
            barchart.getLegend().setEnabled(false);
            YAxis leftAxis = barchart.getAxisLeft();
            barchart.setScaleMinima(0f, 0f);
            barchart.fitScreen();
            // Same 8 to 32 range and seven ticks as the leg cold chart.
            leftAxis.setAxisMaximum(32f);
            leftAxis.setAxisMinimum(8f);
            leftAxis.setTextSize(6);
            leftAxis.setLabelCount(7, true);
            leftAxis.setValueFormatter(new ValueFormatterColdPerceptionLeft());
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getBarLabel(BarEntry barEntry) {
                    // undo the inversion to show the measured value
                    int val = Math.round(barEntry.getY() - 32 - 8);
                    return "" + Math.abs(val);
                }
            });
            barchart.getAxisRight().setAxisMaximum(32f);
            barchart.getAxisRight().setAxisMinimum(8f);
            barchart.getAxisRight().setLabelCount(7, true);
            barchart.getAxisRight().setTextSize(6);
            barchart.getAxisRight().setValueFormatter(new ValueFormatterColdPerceptionRight()); // set labels

            barchart.getAxisLeft().setDrawAxisLine(false);
            barchart.getAxisRight().setDrawAxisLine(false);

            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(6);

            // draw x label text
            xAxis.setDrawGridLines(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    String valReturn = "";
                    if (value == 0f) {
                        valReturn = "";
                    } else if (value == 1f) {
                        valReturn = listLandR[0];
                    } else if (value == 2f) {
                        valReturn = listLandR[1];
                    }
                    return valReturn ;
                }
            });

            xAxis.setCenterAxisLabels(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);

            barchart.setDragEnabled(false);
            data.setBarWidth(0.15f); // set custom bar width

            barchart.getXAxis().setAxisMinimum(0);
            barchart.setScaleEnabled(false);
            barchart.setPinchZoom(false);
            barchart.setDoubleTapToZoomEnabled(false);

            barchart.animate();
            barchart.invalidate();
        }

        /**
         * Recolors a foot outline bitmap from six readings and puts the result into the given
         * view. The outline is decoded and an empty bitmap of the same size created at call time.
         * The per-pixel work runs in a runnable posted to the main looper with a 100 ms delay, so
         * the method returns before the image exists.
         */
        private void createFootColorImageLeft(String legType, double p1, double p2, double p3, double p4, double p5, double p6, ImageView ivFColorFoot) {
            GlobalVar.printLog(TAG, "createFootColorImage " + legType);

            // Decoded again on every call. The fixed coordinates below refer to pixels of this
            // decoded bitmap.
            Bitmap foot = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.temp_foot1);
            // Same size and config as the outline; the loop below writes every one of its pixels.
            final Bitmap newImage = Bitmap.createBitmap(foot.getWidth(), foot.getHeight(), foot.getConfig());

            int height = foot.getHeight();
            int width = foot.getWidth();

            // One-element arrays let the anonymous runnable update these values, because captured
            // locals must be effectively final.
            final float[] red = {0f};
            final Color[] color = {null};

            // Posting to the main looper means the loop runs on the UI thread about 100 ms later,
            // not during this bind.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // c scales pixel distance before squaring, and p is that power. A q of 1
                    // leaves each weight as it is.
                    double d1, d2, d3, d4, d5, d6, d7, c = 0.01, c1, c2, c3, c4, c5, c6, c7, highestRisk = 0;
                    int p = 2, q = 1;

                    // Visits every pixel column by column. Each pixel is either painted from the
                    // weighted readings or handled by the branch for pixels outside the full-red
                    // area.
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Bitmap.getColor needs API level 29; older levels convert the packed
                            // pixel with Color.valueOf instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                color[0] = foot.getColor(x, y);
                            } else {
                                color[0] = Color.valueOf(foot.getPixel(x, y));
                            }
                            red[0] = color[0].red();
                            // Only pixels whose red channel is at full strength count as the area
                            // to paint. red() returns 0 to 1, so 1f is 255 of 255.
                            if (red[0] == 1f) {

                                // distances from the pixel to the fixed measurement points
                                d1 = Math.sqrt((Math.pow((x - 345), 2) + Math.pow((y - 70), 2)));
                                d2 = Math.sqrt((Math.pow((x - 245), 2) + Math.pow((y - 200), 2)));
                                d3 = Math.sqrt((Math.pow((x - 175), 2) + Math.pow((y - 165), 2)));
                                d4 = Math.sqrt((Math.pow((x - 94), 2) + Math.pow((y - 180), 2)));
                                d5 = Math.sqrt((Math.pow((x - 101), 2) + Math.pow((y - 320), 2)));
                                d6 = Math.sqrt((Math.pow((x - 151), 2) + Math.pow((y - 450), 2)));
                                d7 = Math.sqrt((Math.pow((x - 135), 2) + Math.pow((y - 430), 2)));

                                // weights falling off with distance
                                c1 = Math.pow((1 / (1 + Math.pow((c * d1), p))), q);
                                c2 = Math.pow((1 / (1 + Math.pow((c * d2), p))), q);
                                c3 = Math.pow((1 / (1 + Math.pow((c * d3), p))), q);
                                c4 = Math.pow((1 / (1 + Math.pow((c * d4), p))), q);
                                c5 = Math.pow((1 / (1 + Math.pow((c * d5), p))), q);
                                c6 = Math.pow((1 / (1 + Math.pow((c * d6), p))), q);
                                c7 = Math.pow((1 / (1 + Math.pow((c * d7), p))), q);

                                // Each point's reading is scaled by its weight, and the largest
                                // product wins; nothing is summed. The sixth reading is used for
                                // both the sixth and seventh points. Example: with p1 = 8 at 100
                                // pixels, the weight 1 / (1 + 1) = 0.5 gives 4.0, while at 0
                                // pixels the weight 1 gives 8.0.
                                highestRisk = Math.max(
                                        Math.max(
                                                Math.max(
                                                        Math.max(
                                                                Math.max(
                                                                        Math.max(
                                                                                (p1 * c1),
                                                                                (p2 * c2)),
                                                                        (p3 * c3)),
                                                                (p4 * c4)),
                                                        (p5 * c5)),
                                                (p6 * c6)),
                                        (p6 * c7)
                                );

                                // Values at or below 0.30 are raised to 0.30, so pixels far from
                                // every point, or with zero readings, all share one color. For
                                // colorMapHeight 450, 0.30 gives change 1.2, row (int) 5.4 = 5,
                                // flipped to 445.
                                newImage.setPixel(x, y, getNewColor(((highestRisk > 0.30) ? highestRisk : 0.30)));

                            } else {

                                // Outside the full-red area, the seven point coordinates take a
                                // value built from the red channel, and all other pixels become
                                // transparent.
                                if ((x == 345 && y == 70) ||
                                        (x == 245 && y == 200) ||
                                        (x == 175 && y == 165) ||
                                        (x == 94 && y == 180) ||
                                        (x == 101 && y == 320) ||
                                        (x == 151 && y == 450) ||
                                        (x == 135 && y == 430)) {
                                    newImage.setPixel(x, y, Color.red(Math.round(255.0f * red[0])));
                                } else {
                                    newImage.setPixel(x, y, Color.TRANSPARENT);
                                }
                            }
                        }
                    }

                    // The matrix flips the x axis and is applied only when legType is not Left.
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);

                    // Left shows the drawing as computed. Any other legType shows a copy mirrored
                    // horizontally, created with filtering enabled.
                    if (legType.equalsIgnoreCase("Left")) {
                        ivFColorFoot.setImageBitmap(newImage);
                        GlobalVar.printLog(TAG, "set image left W = " + newImage.getWidth() + " H = " + newImage.getHeight());
                    } else {
                        ivFColorFoot.setImageBitmap(Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), matrix, true));
                        GlobalVar.printLog(TAG, "set image rightW = " + newImage.getWidth() + " H = " + newImage.getHeight());
                    }
                }
            }, 100);

        }

        /**
         * Same body as createFootColorImageLeft. Whether the drawing is mirrored depends only on
         * the legType argument, and setSixProtocolUI passes Right here.
         */
        private void createFootColorImageRight(String legType, double p1, double p2, double p3, double p4, double p5, double p6, ImageView ivFColorFoot) {
            GlobalVar.printLog(TAG, "createFootColorImage " + legType);

            // The same outline resource as the left method; the mirroring at the end turns it for
            // the right side.
            Bitmap foot = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.temp_foot1);
            final Bitmap newImage = Bitmap.createBitmap(foot.getWidth(), foot.getHeight(), foot.getConfig());

            int height = foot.getHeight();
            int width = foot.getWidth();

            final float[] red = {0f};
            final Color[] color = {null};

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    double d1, d2, d3, d4, d5, d6, d7, c = 0.01, c1, c2, c3, c4, c5, c6, c7, highestRisk = 0;
                    int p = 2, q = 1;

                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                color[0] = foot.getColor(x, y);
                            } else {
                                color[0] = Color.valueOf(foot.getPixel(x, y));
                            }
                            red[0] = color[0].red();
                            if (red[0] == 1f) {

                                // distances from the pixel to the fixed measurement points
                                d1 = Math.sqrt((Math.pow((x - 345), 2) + Math.pow((y - 70), 2)));
                                d2 = Math.sqrt((Math.pow((x - 245), 2) + Math.pow((y - 200), 2)));
                                d3 = Math.sqrt((Math.pow((x - 175), 2) + Math.pow((y - 165), 2)));
                                d4 = Math.sqrt((Math.pow((x - 94), 2) + Math.pow((y - 180), 2)));
                                d5 = Math.sqrt((Math.pow((x - 101), 2) + Math.pow((y - 320), 2)));
                                d6 = Math.sqrt((Math.pow((x - 151), 2) + Math.pow((y - 450), 2)));
                                d7 = Math.sqrt((Math.pow((x - 135), 2) + Math.pow((y - 430), 2)));

                                // weights falling off with distance
                                c1 = Math.pow((1 / (1 + Math.pow((c * d1), p))), q);
                                c2 = Math.pow((1 / (1 + Math.pow((c * d2), p))), q);
                                c3 = Math.pow((1 / (1 + Math.pow((c * d3), p))), q);
                                c4 = Math.pow((1 / (1 + Math.pow((c * d4), p))), q);
                                c5 = Math.pow((1 / (1 + Math.pow((c * d5), p))), q);
                                c6 = Math.pow((1 / (1 + Math.pow((c * d6), p))), q);
                                c7 = Math.pow((1 / (1 + Math.pow((c * d7), p))), q);

                                highestRisk = Math.max(
                                        Math.max(
                                                Math.max(
                                                        Math.max(
                                                                Math.max(
                                                                        Math.max(
                                                                                (p1 * c1),
                                                                                (p2 * c2)),
                                                                        (p3 * c3)),
                                                                (p4 * c4)),
                                                        (p5 * c5)),
                                                (p6 * c6)),
                                        (p6 * c7)
                                );

                                // Same floor of 0.30 as in the left method.
                                newImage.setPixel(x, y, getNewColor(((highestRisk > 0.30) ? highestRisk : 0.30)));

                            } else {

                                if ((x == 345 && y == 70) ||
                                        (x == 245 && y == 200) ||
                                        (x == 175 && y == 165) ||
                                        (x == 94 && y == 180) ||
                                        (x == 101 && y == 320) ||
                                        (x == 151 && y == 450) ||
                                        (x == 135 && y == 430)) {
                                    newImage.setPixel(x, y, Color.red(Math.round(255.0f * red[0])));
                                } else {
                                    newImage.setPixel(x, y, Color.TRANSPARENT);
                                }
                            }
                        }
                    }

                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);

                    // With Right passed in, this branch is skipped and the mirrored copy is shown.
                    if (legType.equalsIgnoreCase("Left")) {
                        ivFColorFoot.setImageBitmap(newImage);
                        GlobalVar.printLog(TAG, "set image left W = " + newImage.getWidth() + " H = " + newImage.getHeight());
                    } else {
                        ivFColorFoot.setImageBitmap(Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), matrix, true));
                        GlobalVar.printLog(TAG, "set image rightW = " + newImage.getWidth() + " H = " + newImage.getHeight());
                    }
                }
            }, 100);

        }

        /**
         * Maps a weighted reading to a color from the foot color map by sampling the middle column
         * of bitmapColorMapLeg at a row that moves up as the value grows. It depends on
         * setSixProtocolUI having stored the map and its size first.
         */
        private int getNewColor(double r) {
            // The input is scaled so that 0.25 equals one hundredth of the map height, and at
            // least one row is taken. For example, with colorMapHeight 450, r = 1.0 gives change
            // 4, so y = 18, and the flip below turns that into the row at 432.
            double change = r / 0.25;
            // Middle column; the map is read as a vertical strip, so only the row changes with the
            // value.
            int x = colorMapWidth / 2;
            int y = Math.max(1, (int) (colorMapHeight * change / 100));
            // Rows at or past the height are clamped to height minus 1, which the flip below turns
            // into row 1. Any value of 25 or more, for which change reaches 100, ends there.
            y = (y >= colorMapHeight) ? (colorMapHeight - 1) : y;
            // Subtracting the height and taking the absolute value gives height minus y, so larger
            // values read rows nearer the top. With y between 1 and height minus 1, the row stays
            // inside the bitmap.
            y -= colorMapHeight;
            y = Math.abs(y);

            Color color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                color = Color.valueOf(bitmapColorMapLeg.getPixel(x, y));
            } else {
                color = Color.valueOf(bitmapColorMapLeg.getPixel(x, y));
            }
            // Returns a packed ARGB int, the form Bitmap.setPixel takes.
            return color.toArgb();
        }

        /**
         * Labels for x positions 1 and 2 of every chart: index 0 is L and index 1 is R.
         */
        private String[] listLandR = {"L", "R"};
    }

    /**
     * Returns 0 for null or empty text, so missing readings count as zero in the threshold and
     * visibility checks. Any other text must be a number, or Double.parseDouble throws
     * NumberFormatException.
     */
    private double getTestValue(String valString) {
        double val = 0;
        // Text of only spaces is not empty here, and it reaches parseDouble, which throws.
        if (valString != null && !valString.isEmpty()) {
            val = Double.parseDouble(valString);
        }
        return val;
    }
}
