/*
 * An ArrayList of items that also stores the total the server reports, which can exceed size()
 * when only part of a list was requested. Type gives each list a fixed integer code.
 */
package com.belvonor.FaX;

import java.util.ArrayList;

public class FollowUpItemList extends ArrayList<FollowUpItem>
{
  private static final long serialVersionUID = 1292637379131404082L;
    public enum Type {
        invalid(0),
        print_spooler(1),
        fax_spooler(2),
        send_fax_memory(3),
        send_fax_log(4),
        receive_fax_memory(5),
        receive_fax_log(6);

        protected final int m_type;

        private Type(int type)
        {
            m_type = type;
        }
        public int getValue()
        {
            return m_type;
        }
    }

    /**
     * Stays 0 unless set; ItemListAdapter adds a loading row while size() is below it.
     */
    private int m_nTotalNbItems; // parsed from the Length attribute of ResultSet

    final int getTotalNbItems()
    {
        return m_nTotalNbItems;
    }
    public void setTotalNbItems(int nTotalNbItems)
    {
        m_nTotalNbItems = nTotalNbItems;
    }
}
