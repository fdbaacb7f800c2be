/*
 * Lets a history list report a delete request for the item with the given bookId.
 */
package synorel.com.tenant.Adapter.ClickInterface;

public interface IHistoryAdapterEvent {

    //删除
    public void deleteClick(final int bookId );
}
