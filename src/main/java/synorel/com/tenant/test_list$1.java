package synorel.com.tenant;

import RefreshListView.DownRefresh;

class test_list$1
    implements DownRefresh.OnRefreshListener
{

    test_list$1(test_list test_list1)
    {
        testList = test_list1;
    }

    /**
     * Each pull-to-refresh starts a new task, because an AsyncTask can be executed only once.
     */
    @Override
    public void onRefresh()
    {
        (new test_list$1$1(this)).execute(new Void[] {
            (Void)null, (Void)null, (Void)null
        });
    }

    final test_list testList;
}
