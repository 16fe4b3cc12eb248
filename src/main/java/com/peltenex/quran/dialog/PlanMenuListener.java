/*
 * Handles a choice from the popup menu of one memorization plan: rename or delete the plan at the
 * given position. The choice is matched by comparing the row title with the localized edit and
 * delete strings. Both actions go through the fragment's planStore, then refill the fragment's
 * plans list from the store and notify its planAdapter. The menu dialog closes on every tap,
 * before any follow-up dialog is answered.
 */
package com.peltenex.quran.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.peltenex.quran.R;
import com.peltenex.quran.data.TitleCount;

import java.util.ArrayList;

class PlanMenuListener implements android.widget.AdapterView.OnItemClickListener {
    final MemorizationFragment fragment;
    final ArrayList<TitleCount> menuItems;
    /**
     * Index into the fragment's plans list of the plan the menu was opened for.
     */
    final int position;
    final Dialog menuDialog;

    PlanMenuListener(MemorizationFragment fragment, ArrayList<TitleCount> menuItems, int position, Dialog menuDialog) {
        this.fragment = fragment;
        this.menuItems = menuItems;
        this.position = position;
        this.menuDialog = menuDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Titles are compared as text, so menu rows must use exactly these strings; a row that
        // matches neither only closes the menu.
        if (this.menuItems.get(i).getTitle().equals(this.fragment.getResources().getString(R.string.get_edit))) {
            View inflate = this.fragment.getLayoutInflater().inflate(R.layout.bookmark_folder_editor, null);
            final EditText editText = inflate.findViewById(R.id.folder_name);
            // Pre-fills the field with the plan's current name.
            editText.setText(this.fragment.plans.get(this.position).getPlanName());
            DialogInterface.OnClickListener renameListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Renames by plan id with the field text exactly as typed.
                    PlanMenuListener.this.fragment.planStore.renamePlan(PlanMenuListener.this.fragment.plans.get(PlanMenuListener.this.position).getId(), editText.getText().toString());
                    // Clears and refills the fragment's existing list object instead of replacing
                    // it.
                    PlanMenuListener.this.fragment.plans.clear();
                    PlanMenuListener.this.fragment.plans.addAll(PlanMenuListener.this.fragment.planStore.getPlans());
                    PlanMenuListener.this.fragment.planAdapter.notifyDataSetChanged();
                }
            };
            android.app.AlertDialog renameDialog = new AlertDialog.Builder(this.fragment.getActivity()).setCancelable(true).setTitle(R.string.edit_plan_name).setView(inflate).setPositiveButton(R.string.ok, renameListener).setNegativeButton(R.string.cancel, null).create();
            // Asks for the keyboard to open with the rename dialog so the name can be edited at
            // once.
            renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            renameDialog.show();
        } else if (this.menuItems.get(i).getTitle().equals(this.fragment.getResources().getString(R.string.delete))) {
            new AlertDialog.Builder(this.fragment.getActivity()).setTitle(this.fragment.getResources().getString(R.string.delete_alert_title)).setMessage(this.fragment.getResources().getString(R.string.delete_alert_msg)).setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Deletes by id, read from the list when the user confirms.
                    PlanMenuListener.this.fragment.planStore.deletePlan(PlanMenuListener.this.fragment.plans.get(PlanMenuListener.this.position).getId());
                    PlanMenuListener.this.fragment.plans.clear();
                    PlanMenuListener.this.fragment.plans.addAll(PlanMenuListener.this.fragment.planStore.getPlans());
                    PlanMenuListener.this.fragment.planAdapter.notifyDataSetChanged();
                    // Called after the refill so the empty view matches the new plan count.
                    PlanMenuListener.this.fragment.updateEmptyState();
                }
            }).setNegativeButton(android.R.string.no, null).show();
        }
        // Runs for every choice, right after the follow-up dialog is shown.
        this.menuDialog.dismiss();
    }
}
