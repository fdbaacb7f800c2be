/*
 * A pull-to-refresh list filled by a background task. Each refresh waits about a second off the
 * main thread and appends one fixed string. Back on the main thread, it updates the list and then
 * closes the refresh state.
 */
package synorel.com.tenant;

import RefreshListView.DownRefresh;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.LinkedList;

/**
 * Test screen for the pull-to-refresh list: each refresh adds one item.
 */
public class test_list extends Activity {
    /**
     * The adapter reads this same list, so adding to it and then calling notifyDataSetChanged is
     * how new rows appear.
     */
    private LinkedList<String> data = new LinkedList<String>();
    private ArrayAdapter<String> adapter;
    private DownRefresh lv_test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code with no attribute set and used as the whole content view.
        lv_test = new DownRefresh(this, null);
        setContentView(lv_test);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
        lv_test.setAdapter(adapter);
        lv_test.setonRefreshListener(new DownRefresh.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                (new AsyncTask<Void, Void, Void>()
                {

                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            // Keeps the refresh state showing for about a second before the item
                            // is added.
                            Thread.sleep(1000L);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Added on the background thread; the list shows it only after
                        // onPostExecute notifies the adapter.
                        data.add("\u5237\u65B0\u540E\u6DFB\u52A0\u7684\u5185\u5BB9");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        adapter.notifyDataSetChanged();
                        // Called after notifying, so the new row is in place when the refresh
                        // state closes.
                        lv_test.onRefreshComplete();
                    }
                }).execute(null, null, null);
            }
        });
    }
}
