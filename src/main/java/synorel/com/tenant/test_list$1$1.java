package synorel.com.tenant;

import android.os.AsyncTask;

/**
 * Demo refresh: waits 1 s off the UI thread, then adds one item. The adapter is notified and the
 * refresh completed on the UI thread, in onPostExecute.
 */
class test_list$1$1 extends AsyncTask<Void, Void, Void>
{

    test_list$1$1(test_list$1 refreshListener)
    {
        super();
        listener = refreshListener;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            Thread.sleep(1000L);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        test_list._access$000(listener.testList).add("\u5237\u65B0\u540E\u6DFB\u52A0\u7684\u5185\u5BB9");
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        test_list._access$100(listener.testList).notifyDataSetChanged();
        test_list._access$200(listener.testList).onRefreshComplete();
    }

    final test_list$1 listener;
}
