package com.belvonor.FaX;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter used to link item list to UI object and to manage
 * dynamic loading to a list.
 * It is also used to manage disabling of Items.
 **/
public class ItemListAdapter implements ListAdapter
{
  private FollowUpItemList          m_list  = new FollowUpItemList();
  private DataSetObserver     m_observer;
  private FollowUpActivity          m_activity = null;
  private FollowUpActivity.AreItemsTouchable   m_areItemsTouchable = FollowUpActivity.AreItemsTouchable.OnlyByOwner;

  public void setList(FollowUpItemList list) { m_list = list; }
  public void setActivity(FollowUpActivity activity) { m_activity = activity; }
  public void setTouchable(FollowUpActivity.AreItemsTouchable areItemsTouchable) { m_areItemsTouchable = areItemsTouchable; }

  /** One more item is returned if not all available items are loaded **/
  @Override
  public int getCount()
  {
      // With 50 of 120 items loaded the count is 51; row 50 is the "load next" row.
      return m_list.size() < m_list.getTotalNbItems() ? m_list.size() + 1 : m_list.size();
  }

  @Override
  public Object getItem(int nIndex)
  {
    // Must not be given the extra "load next" position, which lies past the end of the list.
    return m_list.get(nIndex);
  }

  @Override
  public long getItemId(int nIndex)
  {
    // Ids are 1-based positions, not tied to items, hence hasStableIds returns false.
    return nIndex + 1;
  }

  @Override
  public int getItemViewType(int nIndex)
  {
    return 0; // assume all items are of the same type
  }

  /** Checks if @c nPosition corresponds to the extra position used to
   * load the next items (@see FollowUpActivity).
   * @param nPosition position in the list
   * @return true if not all items are loaded and @c nPosition is the position after the last loaded item
   */
  protected boolean isLoadingNextPosition(int nPosition)
  {
    return (m_list.size() < m_list.getTotalNbItems() && nPosition == m_list.size());
  }

  @Override
  public View getView(int nPosition, View oView, ViewGroup oParentView)
  {
    View view = null;

    // Last position allowed to display "Load next item"
    if (isLoadingNextPosition(nPosition))
    {
      view = m_activity.refreshLoadNextItem(oParentView, nPosition * 100);

      // launch loading of next block of items (which is by definition the last item of the list)
      loadNextBlock(oParentView.getContext(), oParentView.getHandler());
    }
    else
    {
      FollowUpItem item = m_list.get(nPosition);
      // polymorphic call to display the item
      view = m_activity.displayItem(nPosition, isEnabled(nPosition), item, oParentView, nPosition * 100);
    }
    return view;
  }

  @Override
  public int getViewTypeCount()
  {
    return 1; // assume all items are of the "data type"
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  @Override
  public boolean isEmpty()
  {
    return m_list.isEmpty();
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer)
  {
    // Only one observer is held; a new registration replaces it. Unregistering clears it whatever
    // observer is passed.
    m_observer = observer;
  }


  @Override
  public void unregisterDataSetObserver(DataSetObserver observer)
  {
    m_observer = null;
  }

  /**
   *  Items enabling is available (a.k.a. activated) only to list owners or to administrators.
   *  @return @c false since not all items can be activated
   */
  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  @Override
  public boolean isEnabled(int nPosition)
  {
    boolean isEnabled = false;
    // The "load next" row is never enabled.
    if (! isLoadingNextPosition(nPosition))
    {
      FollowUpItem item = m_list.get(nPosition);
      Session  session = MainActivity.getController().getSession();
      if (session == null){
        Log.e("F@X", "ItemListAdapter.isEnabled() : Session is not open or already closed");
      }
      else
      {
        switch(m_areItemsTouchable)
        {
        case No:
          break;
        case OnlyByOwner:
          // An item with no login is open to every user.
          if (item.m_strUserLogin.length() == 0 || session.getUser().compareTo(item.m_strUserLogin) == 0){
            isEnabled = true;
          }
          break;
        case OwnerOrAdmin:
          if (item.m_strUserLogin.length() == 0 || session.isAdmin() || session.getUser().compareTo(item.m_strUserLogin) == 0){
            isEnabled = true;
          }
          else if (session.getUser().length() == 0 && item.m_strUserLogin.compareTo(session.getPassword()) == 0){
            // session without user name: the item's login is matched against the session password
            isEnabled = true;
          }
          break;
        default:
          Log.e("F@X", "ItemListAdapter.isEnabled() : Unmatched m_areItemsTouchable " + m_areItemsTouchable);
          break;
        }
      }
    }
    return isEnabled;
  }

  /** loads the next block of the item list in a background thread and notifies the observer on the UI thread
   * @param context not used
   * @param handler not used
   **/
  public void loadNextBlock(Context context, Handler handler)
  {
    // Captured now so the callback notifies the observer registered when loading was requested.
    final DataSetObserver observer = m_observer;
    int nNewRequiredSize;
    if (m_list == null){
      nNewRequiredSize = FollowUpActivity.g_nbItemsPerBlock; // initial load = one single page
    }
    else if (m_list.size()%FollowUpActivity.g_nbItemsPerBlock == 0){
      // A full last block is assumed more may follow, e.g. 100 items asks for 150.
      nNewRequiredSize = m_list.size() + FollowUpActivity.g_nbItemsPerBlock; // standard case when the block has been entirely filled with items
    }
    else { // truly last page which might be not entirely filled
      // A partly filled block, e.g. 120 items gives (120/50 + 2)*50 = 200.
      nNewRequiredSize = (m_list.size()/FollowUpActivity.g_nbItemsPerBlock + 2)*FollowUpActivity.g_nbItemsPerBlock;
    }
    ReloadThread thread = new ReloadThread(this, nNewRequiredSize, new Runnable()
                                               {
                                                  @Override
                                                  public void run()
                                                  {
                                                    if (observer != null)
                                                    {
                                                       observer.onChanged();
                                                    }
                                                  }
                                                });
    thread.start();
  }

  /** Points the underlying list to the one currently selected by user and notifies the observer
   **/
  public void onChanged()
  {
    // Takes the controller's stored list for the activity's type; it is null if that type was
    // never loaded.
    m_list = FollowUpActivity.getController().getItemList(m_activity.getType());
    if (m_observer != null)
    {
      m_observer.onChanged();
    }
  }

  // reloads the item list out of the UI thread, then runs the action on the UI thread
  private class ReloadThread extends Thread
  {
    private final ItemListAdapter   adapter;
    private final int               maxNbItems;
    private final Runnable          action;

    public ReloadThread(ItemListAdapter adapter, int maxNbItems, Runnable action)
    {
      this.adapter = adapter;
      this.maxNbItems = maxNbItems;
      this.action = action;
    }

    @Override
    public void run()
    {
      // The list is swapped only when the load succeeds, on the UI thread just before the
      // notification. The observer is notified either way so the UI is refreshed.
      if (FollowUpActivity.getController().loadItemList(adapter.m_activity, adapter.m_activity.getType(), maxNbItems) != null){
        final FollowUpItemList list = FollowUpActivity.getController().getItemList(m_activity.getType());
        adapter.m_activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            adapter.m_list = list;
          }
        });
      }
      // and notify the UI widget
      adapter.m_activity.runOnUiThread(action);
    }
  }
}
