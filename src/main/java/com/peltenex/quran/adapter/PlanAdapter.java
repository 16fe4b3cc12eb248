/*
 * Binds ReadingPlan entries to RecyclerView rows showing the plan name, surah count, completed
 * ayahs, a completion percentage, a progress bar and the days left until the end date. The row
 * layout is chosen when a row is created, from the API level and stored theme. The item listener
 * is attached at that point, while the option listener is reattached on every bind. Each row's
 * position is kept in the tags of the row and its option button so the shared listeners can find
 * the plan.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.durranilab.labprogresslayout.LabProgressLayout;
import com.peltenex.quran.R;
import com.peltenex.quran.data.ReadingPlan;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    List<ReadingPlan> plans;
    Context context;
    private View.OnClickListener optionClickListener;
    private View.OnClickListener itemClickListener;

    public PlanAdapter(List<ReadingPlan> plans, Context context) {
        this.plans = plans;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, final int position) {
        ReadingPlan plan = plans.get(position);
        holder.itemView.setTag(position);
        holder.planNameText.setText(plan.getPlanName());
        holder.totalSurahText.setText(context.getResources().getString(R.string.total_surah) + ": " + TextSpans.localizeDigits(context, plan.getTotalSurah() + ""));
        holder.completedAyahText.setText(context.getResources().getString(R.string.completed_ayah) + ": " + TextSpans.localizeDigits(context, plan.getCompletedAyah() + "") + "/" + TextSpans.localizeDigits(context, plan.getTotalAyah() + ""));
        // For example 30 of 120 gives 0.25. With a total of 0 the division gives NaN when none are
        // completed, which casts to 0, or infinity otherwise, which casts to Integer.MAX_VALUE.
        double ratio = Double.parseDouble(plan.getCompletedAyah() + "") / Double.parseDouble(plan.getTotalAyah() + "");
        // The cast truncates, so 119 of 120 shows 99, not 100.
        int percentage = (int) (100.0 * ratio);
        // Digits are localized across the whole string, label included.
        holder.remainingAyahText.setText(TextSpans.localizeDigits(context, percentage + "% " + context.getResources().getString(R.string.completed_ayah)));
        holder.progressBar.setMaxProgress(plan.getTotalAyah());
        holder.progressBar.setCurrentProgress(plan.getCompletedAyah());

        Date now = Calendar.getInstance().getTime();

        // End dates are parsed as day-month-year with dashes; one that does not parse falls to the
        // catch below, which blanks the remaining-days text.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        String endDateText = plan.getEndDate();
        Date endDate = new Date();
        try {
            endDate = df.parse(endDateText);
            // Formatting now and parsing it back drops the time of day, so both dates sit at
            // midnight and the difference is whole days.
            Date today = df.parse(df.format(now));
            long diff = endDate.getTime() - today.getTime();
            // A day is 86,400,000 ms, so an end date two days ahead gives 2. Past end dates give
            // negative counts, and rounding absorbs the hour a daylight-saving switch adds or drops.
            int remainingDays = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
            // Shown as days left over the plan's estimated day count.
            holder.remainingDaysText.setText(context.getResources().getString(R.string.remaining_days) + " : " + TextSpans.localizeDigits(context, remainingDays + "") + "/" + TextSpans.localizeDigits(context, plan.getEstimatedDay() + ""));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.remainingDaysText.setText(" ");
        }

        holder.optionButton.setTag(position);
        // Reattached on every bind, so a listener set later reaches each row on its next bind.
        holder.optionButton.setOnClickListener(optionClickListener);
    }

    @Override
    public PlanAdapter.PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView;
        // KitKat and older always get the kitkat layout, whatever the theme.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.memorization_plan_layout_kitkat, parent, false);
            itemView.setOnClickListener(itemClickListener);
            return new PlanAdapter.PlanViewHolder(itemView);
        }
        // A stored theme of 0 or below picks row_plan; a positive theme picks
        // memorization_plan_layout.
        if (ThemeStore.getTheme(context) <= 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_plan, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.memorization_plan_layout, parent, false);
        }
        // Read only at creation, so setListeners must run before the first rows are created for
        // row clicks to be handled.
        itemView.setOnClickListener(itemClickListener);
        return new PlanAdapter.PlanViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView planNameText;
        TextView totalSurahText;
        TextView completedAyahText;
        TextView remainingAyahText;
        LabProgressLayout progressBar;
        TextView remainingDaysText;
        ImageView optionButton;

        public PlanViewHolder(View view) {
            super(view);

            planNameText = view.findViewById(R.id.tvPlanName);
            totalSurahText = view.findViewById(R.id.tvNumberOfAyah);
            completedAyahText = view.findViewById(R.id.tvCompletedAyah);
            remainingAyahText = view.findViewById(R.id.tvRemainingAyah);
            progressBar = view.findViewById(R.id.progressBar);
            remainingDaysText = view.findViewById(R.id.tvRemainingDay);
            optionButton = view.findViewById(R.id.ivOption);
        }
    }

    public void setListeners(View.OnClickListener itemClickListener, View.OnClickListener optionClickListener) {
        this.itemClickListener = itemClickListener;
        this.optionClickListener = optionClickListener;
    }
}
