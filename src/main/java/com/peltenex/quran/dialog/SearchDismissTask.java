/*
 * Dismisses the held search dialog when run, 50 ms after its outer layout is tapped.
 */
package com.peltenex.quran.dialog;

class SearchDismissTask implements Runnable
{
    final SearchDialogFragment dialog;

    SearchDismissTask(SearchDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        dialog.dismiss();
    }
}
