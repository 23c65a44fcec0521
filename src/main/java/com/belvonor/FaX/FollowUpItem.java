/*
 * Holds one print or fax job reported by the server, as public fields that ItemListXMLParser
 * fills, one field per XML element. Both a print state and a fax state are kept, and the parser
 * sets only the one that matches the list type. The copy constructor duplicates the fields one by
 * one, and dump logs them all at verbose level.
 */
package com.belvonor.FaX;

import java.util.Date;

public class FollowUpItem
{
    public String              m_strId;                // internal id specific of each item
    public String              m_strDocumentName;      // displayed name
    public String              m_strUserLogin;         // login of the item's owner
    public int                 m_nNumberOfPages;
    public PrintFollowUpItem.State  m_printState;
    public FaxFollowUpItem.State    m_faxState;
    public FaxFollowUpItem.Type     m_faxType;
    public String              m_strRecipient;
    public Date                m_date;
    public String              m_strResult;
    /**
     * Stays 0 when the server sends an empty Retry element.
     */
    public int                 m_nRetry;
    public int                 m_nDuration;

    /**
     * Strings start empty rather than null, so callers such as ItemListAdapter can call length()
     * on m_strUserLogin safely. m_date starts at construction time, and the int fields start at 0.
     */
    public FollowUpItem()
    {
        m_strId = "";
        m_strDocumentName = "";
        m_strUserLogin = "";
        m_printState = PrintFollowUpItem.State.Unknown;
        m_faxState = FaxFollowUpItem.State.Unknown;
        m_faxType = FaxFollowUpItem.Type.Simple;
        m_strRecipient = "";
        m_date = new Date();
        m_strResult = "";
    }
    /**
     * A shallow copy: m_date refers to the same Date object as the source, so changing it in place
     * affects both items. Passing a null item throws NullPointerException.
     */
    public FollowUpItem(FollowUpItem item)
    {
        m_strId = item.m_strId;
        m_strDocumentName = item.m_strDocumentName;
        m_strUserLogin = item.m_strUserLogin;
        m_nNumberOfPages = item.m_nNumberOfPages;
        m_printState = item.m_printState;
        m_faxState = item.m_faxState;
        m_faxType = item.m_faxType;
        m_strRecipient = item.m_strRecipient;
        m_date = item.m_date;
        m_strResult = item.m_strResult;
        m_nRetry = item.m_nRetry;
        m_nDuration = item.m_nDuration;
    }

    public void dump()
    {
        Log.v("F@X", "FollowUpItem.Dump() : m_strId = " + m_strId);
        Log.v("F@X", "FollowUpItem.Dump() : m_strDocumentName = " + m_strDocumentName);
        Log.v("F@X", "FollowUpItem.Dump() : m_strUserLogin = " + m_strUserLogin);
        Log.v("F@X", "FollowUpItem.Dump() : m_nNumberOfPages = " + m_nNumberOfPages);
        Log.v("F@X", "FollowUpItem.Dump() : m_printState = " + m_printState);
        Log.v("F@X", "FollowUpItem.Dump() : m_faxState = " + m_faxState);
        Log.v("F@X", "FollowUpItem.Dump() : m_faxType = " + m_faxType);
        Log.v("F@X", "FollowUpItem.Dump() : m_strRecipient = " + m_strRecipient);
        Log.v("F@X", "FollowUpItem.Dump() : m_date = " + m_date);
        Log.v("F@X", "FollowUpItem.Dump() : m_strResult = " + m_strResult);
        Log.v("F@X", "FollowUpItem.Dump() : m_nRetry = " + m_nRetry);
        Log.v("F@X", "FollowUpItem.Dump() : m_nDuration = " + m_nDuration);
    }
}
