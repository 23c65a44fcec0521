package com.belvonor.FaX;

import android.content.Context;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 *	Controller class for MainActivity.
 */
public class MainController extends Controller {
	/**
	 * Unknown forces the first poll result, report or none, to trigger either onConnect or
	 * onDisconnect.
	 */
	protected enum Connection {
		Unknown,
		Connected,
		NotConnected
	};
	
	private Session				m_session;
	private Timer 				m_timer; 
	private ActivitiesReport	m_report;
	private Connection			m_connected;
	private MainActivityPollingHandler m_MainActHandler;
	private ServiceNotifPollingHandler m_SrvcNtfHandler;
	private SupportedFormats    m_SupportedFormats;
	
	public MainController(){
		m_session = null;
		m_timer = null;
		m_report = new ActivitiesReport();
		m_connected = Connection.Unknown;
		m_MainActHandler = null;
		m_SrvcNtfHandler = null;
		m_SupportedFormats = null;
	}
	
	/**
	 *  @return Most recently received activities report
	 */
	public final ActivitiesReport getLastReport() {
		return m_report;
	}
	
	/**
	 *	Creates a SAX parser factory that does not resolve external entities.
	 */
	private static SAXParserFactory newParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
		return factory;
	}
	
	/**
	 *	Start the timer with minimun polling interval needed by all handlers to ask for Activities Report
	 *	@param context	context used to reach the server
	 */
	private void startTimer(final Context context) {
		Log.i("F@X", "MainController.startTimer()");
		
		// With no handler there is nothing to poll for, so no new timer is created.
		if(m_MainActHandler == null && m_SrvcNtfHandler == null) {
			Log.i("F@X", "MainController.startTimer() : no handlers");
			return;
		}
		
		// Cancel any earlier timer so that only one task polls the server.
		if(m_timer != null) {
			m_timer.cancel();
			m_timer.purge();
			m_timer = null;
		}
		
		final int nMinPolling;
		// The shortest interval serves both handlers. For example, intervals of 30 and 10 give a
		// period of 10 seconds.
		if(m_MainActHandler != null && m_SrvcNtfHandler != null)
			nMinPolling = Math.min(m_MainActHandler.getPollingInterval(), m_SrvcNtfHandler.getPollingInterval());
		else if(m_MainActHandler != null)
			nMinPolling = m_MainActHandler.getPollingInterval();
		else
			nMinPolling = m_SrvcNtfHandler.getPollingInterval();

		Log.i("F@X", "MainController.startTimer() : nMinPolling = " + nMinPolling);
		
		// Intervals are in seconds. A zero or negative value makes scheduleAtFixedRate throw
		// IllegalArgumentException.
		m_timer = new Timer(); 
        m_timer.scheduleAtFixedRate(new TimerTask() { 
            @Override 
            public void run() { 
            	// This runs on the Timer thread, not the UI thread.
            	MainController controller = MainActivity.getController();
        		ActivitiesReport report = controller.getActivityReport(SettingsActivity.getController().getUser(), 
        				SettingsActivity.getController().getPassword(), 
        				context);
        		// Handlers receive every poll result, including null when the server did not
        		// answer. Each is read once, as the UI thread may clear it meanwhile.
        		MainActivityPollingHandler mainActHandler = m_MainActHandler;
        		ServiceNotifPollingHandler srvcNtfHandler = m_SrvcNtfHandler;
        		if(mainActHandler != null)
        			mainActHandler.onIdle(report);
    			if(srvcNtfHandler != null)
    				srvcNtfHandler.onIdle(report);
    			
    			// report is null if no answer was received or it could not be parsed
    			if(report == null) {
	    			// onDisconnect runs only on the change to NotConnected, not on every failed
	    			// poll.
	    			if(m_connected != Connection.NotConnected) {
	    				m_connected = Connection.NotConnected;
	    				MainActivity.getController().onDisconnect(context);
	    			}
    			} else if(m_connected != Connection.Connected) {
    				// If login fails, m_connected stays unchanged, so onConnect is retried on the
    				// next poll.
    				if(MainActivity.getController().onConnect(context)) {
	    				m_connected = Connection.Connected;
	    				// After a successful login the handlers receive the same report a second
	    				// time.
	    				mainActHandler = m_MainActHandler;
	    				srvcNtfHandler = m_SrvcNtfHandler;
	    				if(mainActHandler != null)
		        			mainActHandler.onIdle(report);
		    			if(srvcNtfHandler != null)
		    				srvcNtfHandler.onIdle(report);
    				}
    			}
            } 
        }, 1000, nMinPolling * 1000); // first run after 1 second, then every nMinPolling seconds
	}
	
	/**
	 *	Start the timer because the Activity needs to receive Activities Report for Notifications
	 *	A running timer is restarted with the minimum polling interval of all handlers
	 *	@param handler	handler receiving the reports for notifications
	 */
	public void startNotificationsTimer(final Context context, ServiceNotifPollingHandler handler) {
		Log.i("F@X", "MainController.startNotificationsTimer()");
		m_SrvcNtfHandler = handler;
		startTimer(context);
	}

	/**
	 *	Start the timer because the Activity needs to receive Activities Report for MainActivity
	 *	A running timer is restarted with the minimum polling interval of all handlers
	 *	@param handler	handler receiving the reports for MainActivity
	 */
	public void startMainActivityTimer(final Context context, MainActivityPollingHandler handler) {
		Log.i("F@X", "MainController.startMainActivityTimer()");
		m_MainActHandler = handler;
		startTimer(context);
	}

	/**
	 *	Stop the timer
	 */	
	private void stopTimer() {
		Log.i("F@X", "MainController.stopTimer()");
		// Requires a running timer, because m_timer is used without a null check.
		m_timer.cancel();
		m_timer.purge();
		m_timer = null;
	}
	
	/**
	 *	Stop polling for notifications.
	 *	The timer is restarted if the MainActivity handler still needs Activities Reports.
	 */	
	public void stopNotificationsTimer(final Context context) {
		Log.i("F@X", "MainController.stopNotificationsTimer()");

		// Clear the handler before restarting so the new interval comes only from the remaining
		// handler.
		m_SrvcNtfHandler = null;
		stopTimer(); // first stop current timer
		if(m_MainActHandler != null) // if MainActivity handler is still active 
			startTimer(context); // restart the timer with correct parameter
	}

	/**
	 *	Stop polling for MainActivity.
	 *	The timer is restarted if the ServiceNotif handler still needs Activities Reports.
	 */	
	public void stopMainActivityTimer(final Context context) {
		Log.i("F@X", "MainController.stopMainActivityTimer()");

		m_MainActHandler = null;
		stopTimer(); // first stop current timer
		if(m_SrvcNtfHandler != null) // if ServiceNotif handler is still active 
			startTimer(context); // restart the timer with correct parameter
	}
	
	/**
	 *	Restart the timer
	 */	
	public void restartTimer(final Context context) {
		Log.i("F@X", "MainController.restartTimer()");
		stopTimer();
		startTimer(context);
	}
		
	/**
	 *	Login 
	 *	Note : don't call this method directly, use login(Context, boolean) method instead
	 *	@param strUser:	user's name
	 *	@param strPassword; user's password
	 *	@return Session object or null if failed
	 *	@see Session
	 */
	private Session privateLogin(String strUser, String strPassword, final Context context) {
		Session session = null;
		
		if(m_session != null) {
			// The same user reuses the open session without contacting the server.
			if(m_session.getUser().compareTo(strUser) == 0) {
				Log.w("F@X", "MainController.privateLogin() : Session for user " + strUser +" is already open");
				return m_session;
			}
			else // another user is currently logged in, so log out first
				privateLogout(SettingsActivity.getController().getAddress(), context);
		}
		
		Log.v("F@X", "MainController.privateLogin() : strUser = " + strUser);    	
		
		InputStream XmlStream = getClient(context).login(strUser, strPassword);
		
		if(XmlStream != null) {
			SAXParserFactory factory = newParserFactory();
	        try {
	            SAXParser parser = factory.newSAXParser();
	            LoginXMLParser handler = new LoginXMLParser(strUser, strPassword);
	            parser.parse(XmlStream, handler);
	            // m_session is set before the formats are read. If a later step throws, m_session
	            // keeps the new session but null is returned.
	            m_session = handler.getSession();
	            m_SupportedFormats = handler.getSupportedFormats();
					// An empty list is replaced by the default formats. A null list stays null.
					if(m_SupportedFormats != null && m_SupportedFormats.size() == 0) // no supported formats received
						m_SupportedFormats.setDefaultSupportedFormats();  // use the default formats
	            session = m_session;
	        } catch (Exception e) {
	        	Log.e("F@X", "MainController.privateLogin() : Error while parsing : " + e.getLocalizedMessage());
	        }
		}
		
		return session;
	}
	
	/**
	 *	log out. 
	 *	Note : don't call this method directly, use logout(String, Context) method instead
	 *	@return boolean True on success or false on failure
	 */
	private boolean privateLogout(String strAddress, final Context context) {
		boolean bReturn = false;
		
		Log.v("F@X", "MainController.privateLogout()");    	
		
		if(m_session == null) {
			Log.e("F@X", "MainController.privateLogout() : Session not open or already closed");
			}
		else {			
			bReturn = getClient(context).logout(strAddress, m_session.getId());
			// The session is dropped locally even if the server logout fails.
			m_session = null;
			}    	
		
		return bReturn;
	}

	/**
	 *	Get an Activities Report
	 *	@param strUser:	user's name
	 *	@param strPassword; users password
	 *	@return ActivitiesReport object on success or null on failure
	 *	@see ActivitiesReport
	 */
	public ActivitiesReport getActivityReport(String strUser, String strPassword, final Context context) {	
		ActivitiesReport report = null;
		InputStream XmlStream = getClient(context).getActivityReport(strUser, strPassword);
		
		if(XmlStream != null) {
			SAXParserFactory factory = newParserFactory();
	        try {
	            SAXParser parser = factory.newSAXParser();
	            ActivityReportXMLParser handler = new ActivityReportXMLParser();
	            parser.parse(XmlStream, handler);
	            // m_report changes only when parsing succeeds, so getLastReport keeps the previous
	            // report after a failure.
	            m_report = handler.getActivitiesReport();            
	            report = m_report;          
	        } catch (Exception e) {
	        	Log.e("F@X", "MainController.getActivityReport() : Error while parsing : "+e.getLocalizedMessage() );
	        }
		}
		
		return report;
	}

	/**
	 *	This method is called each time the connection with the server is detected.
	 *	Note: do not call this method outside MainController class
	 */
	private boolean onConnect(final Context context) {
		Log.v("F@X", "MainController.onConnect()");
		Session session = null;
		// When no handler needs login this returns false, so the state never becomes Connected and
		// this is called again on every poll.
		if((m_SrvcNtfHandler != null && m_SrvcNtfHandler.isNeedLogin()) || // if ServiceNotif handler is still active 
			(m_MainActHandler != null && m_MainActHandler.isNeedLogin())) {
			session = privateLogin(SettingsActivity.getController().getUser(), 
					SettingsActivity.getController().getPassword(), context);
		}
		return session != null;
	}

	/**
	 *	This method is called each time a login on a new handler
	 *  @return true on success
	 */
	public boolean login(final Context context, boolean bForce) {
		Log.v("F@X", "MainController.login()");
		
		// With bForce set, the server login always runs.
		if(bForce == false) {
			// Without bForce, the server is skipped only if every registered handler says no login
			// is needed. With no handler registered, the login still runs.
			if(m_MainActHandler == null && (m_SrvcNtfHandler != null && !m_SrvcNtfHandler.isNeedLogin())) {
				Log.w("F@X", "MainController.login() : no login required <1>");
				return true; // no login needed
			}
			if((m_MainActHandler != null && !m_MainActHandler.isNeedLogin()) && m_SrvcNtfHandler == null) {
				Log.w("F@X", "MainController.login() : no login required <2>");
				return true; // no login needed
			}
			if((m_MainActHandler != null && !m_MainActHandler.isNeedLogin()) && 
					(m_SrvcNtfHandler != null && !m_SrvcNtfHandler.isNeedLogin())) {
				Log.w("F@X", "MainController.login() : no login required <3>");
				return true; // no login needed
			}
			
		}
		Session session = privateLogin(
				SettingsActivity.getController().getUser(), 
				SettingsActivity.getController().getPassword(), context);
		return session != null;
	}

	/**
	 *	This method is called to ask to the server for closing current user's session.
	 *  @return true on success
	 */
	public boolean logout(String strAddress, final Context context) {
		Log.v("F@X", "MainController.logout()");
		return privateLogout(strAddress, context);
	}
	
	/**
	 *	This method is called each time the connection with the server is lost.
	 *	Note: This method should not be called outside MainController class
	 */
	private void onDisconnect(final Context context) {
		Log.v("F@X", "MainController.onDisconnect()");
		// The logout is sent only if a handler needs login, which matches the condition for
		// logging in.
		if((m_SrvcNtfHandler != null && m_SrvcNtfHandler.isNeedLogin()) || // if ServiceNotif handler is still active 
			(m_MainActHandler != null && m_MainActHandler.isNeedLogin()))
			privateLogout(SettingsActivity.getController().getAddress(), context);
	}
	
	/**
	 * Initialisation de l'etat du controleur
	 */
	public void onActivityCreate(final Context context) {
		// Resetting to Unknown makes the next poll call onConnect or onDisconnect again.
		m_connected = Connection.Unknown;
	}

	/**
	 * Finalisation de l'etat du controleur
	 */
	public void onActivityDestroy(final Context context) {
		// Log out first, while the handlers are still registered, because onDisconnect checks
		// them.
		onDisconnect(context);
		stopMainActivityTimer(context);
	}
	
	public final Session getSession() { return m_session; }
	public final SupportedFormats getSupportedFormats() { return m_SupportedFormats; }
}
