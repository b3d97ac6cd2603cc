package com.zenvinor.common.session;

import android.os.AsyncTask;
import android.os.Handler;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.common.sysfile.SystemFileRequest;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.myControlApp;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager
{
    public static final int NULL_HANDLE = 0;
    private static final int RESUME_DELAY = 5000;              // resume delay (minDelay = minInterval - RESUME_DELAY)
    protected static final int SESSION_HANDLE = 1;
    private final int FAIL_THRESHOLD = 30000;                 // time without a successful connection before a timeout is reported
    /**
     * 0 means the timeout clock has not started.
     */
    long lastConnectionSuccess = 0;                           // time of the last successful (non-session) request
    private Manager manager = null;

    private SessionManager()
    {
        this.manager = new Manager();
    }

    // Singleton implementation
    //-------------------------

    private static SessionManager getInstance()
    {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }
    private static SessionManager instance;


    //-----------------
    // Public Interface
    //-----------------

    public static void SetApp(RCApp theApp) { SessionManager.getInstance().manager.theApp = theApp; }           // Application
    public static void Open() { getInstance().manager.Open(); }                                                 // Indicates App is ready.
    public static void Close() { getInstance().manager.Close(); }                                               // Indicates App in background.
    public static void CancelRequest(int handle) { getInstance().manager.CancelRequest(handle); }               // Cancels a task based on its handle.

    public static void SetQuietMode(boolean bQM)                                                                // Enables or disables quiet mode.
    {
        Logger.Debug("SessionManager::Evt QuietMode -> " + (bQM ? "ON" : "OFF"));
        getInstance().manager.SetQuietMode(bQM);
    }

    public static void Monitor(MonitorCommand mc) { getInstance().manager.Monitor(mc); }   // Allows "Mutex" control over manager's Open/Close.

    public static Long GetID()  // Session ID -- generated when a new session is requested
         { return getInstance().manager.GetID(); }
	
	public static WebView.WebViewSession GetWebviewSession() { return getInstance().manager.GetWebviewSession(); }
    public static String GetState() { return getInstance().manager.GetState().toString(); } // a String representation of the SessionManager State

    public static int AddRequest(WebRequest request)
        { return getInstance().manager.AddRequest(request, null); }

    public static int AddRequest(WebRequest request, SessionEvent event)
        { return getInstance().manager.AddRequest(request, event); }

    public static RepeatingTask AddRepeatingRequest(WebRequest request, SessionEvent event, int minInterval, int maxInterval, boolean bRunNow)
        { return getInstance().manager.AddRepeatingRequest(request, event, minInterval, maxInterval, bRunNow); }

    public static void SetResult(WebRequest.WebResult result) { getInstance().manager.SetResult(result); }

    protected static void ScheduleTasks() { getInstance().manager.ScheduleTasks(); }

    public static void ResetLastConnectionSuccess() { getInstance().manager.resetLastConnectionSuccess(); }

    public enum MonitorCommand
    {
        MC_REMOVE,      // decrement the Monitor count and close the SessionManager when it reaches 0..
        MC_ADD          // increment the Monitor count..
    }

    // Indicates the state of a repeating task.
    //-----------------------------------------
    protected enum RTState
    {
        ACTIVE,     // repeat tasks are running
        PAUSED,     // repeat tasks are paused -- ie 'App in background'
        STOPPED     // repeat tasks are stopped for removal or logout events
    }

    // Used to track SessionManager state.
    //------------------------------------
    protected enum SMState
    {
        INITIALIZED,        // no state
        SESSION_PENDING,    // Session requested
        LOGIN_REQUESTED,    // Login requested
        ACTIVE,             // Logged in & active
        LOGOUT_REQUESTED    // Logout requested
    }

    // Indicates the state of a manager task (request).
    //-------------------------------------------------
    public enum MTState {
        PENDING,                // task is waiting for execution
        IN_PROGRESS,            // task is executing
        COMPLETE                // task has completed
    }

    private enum QuietMode
    {
        UNKNOWN,        // unknown support for QuietMode...
        SUPPORTED,      // system supports QuietMode -- don't perform any keep alives.
        NOTSUPPORTED    // system does not support QuietMode -- need to perform keep alive tasks.
    }
    
    // Tracks a processing task
    protected class ManagerTask
    {

        WebRequest request;         // The request executed by the SessionManager
        SessionEvent event;         // The calling object (optional)
        int retry;                  // Number of retries
        MTState state;              // Indicates the current state of the request
        boolean bAlternate;         // Set once the request has been retried against the alternate server.

        protected ManagerTask(WebRequest request) {
            this.request = request;
            this.event = null;
            this.retry = 0;
            this.state = MTState.PENDING;
            this.bAlternate = false;
        }

        protected ManagerTask(WebRequest request, SessionEvent event) {
            this(request);
            this.event = event;
        }

        protected void NotifyComplete(WebRequest.WebResult result) {
            if (this.event != null)
                this.event.OnNotify(this.request.handle, SessionEvent.EventID.COMPLETED_REQUEST, result);
        }

        protected void NotifyCancelled(WebRequest.WebResult result) {
            if (this.event != null)
                this.event.OnNotify(this.request.handle, SessionEvent.EventID.CANCELLED_REQUEST, result);
        }
    }

    private class Manager implements SessionEvent
    {
        /* Private Const */
        //---------------
        private final int MIN_SESSION_ID = 1;               // session min ID
        private final int MAX_SESSION_ID = 999999999;       // session max ID
        private final int MAX_RETRY = 1;                    // Maximum retries
        private final int KEEP_ALIVE_MIN_INTERVAL = 30000;  // 30 second keep alive min delay
        private final int KEEP_ALIVE_MAX_INTERVAL = 45000;  // 45 second keep alive max delay

        
        /* Private Atributes */
        //-------------------
        public final Handler taskHandler = new Handler();                                   // Manager's thread of execution
        private final ConcurrentHashMap<Integer, ManagerTask> taskMap = new ConcurrentHashMap<>();  // Dictionary of Manager tasks
        private final ConcurrentHashMap<Integer, RepeatingTask> repeatTasks = new ConcurrentHashMap<>();  // Dictionary of Repeating tasks
        public RCApp theApp = null;                                                         // Reference to the Android App Object
        private RepeatingTask keepAliveTask = null;                                         // Keep alive -> will contain a Repeatable Task
        protected SMState state = SMState.INITIALIZED;                                      // Session Manager State Value
        private long id = NULL_HANDLE;                                                      // Session ID
        /**
         * Handles must stay unique within taskMap; a reused handle replaces the earlier task.
         */
        private int handle_inc = 2;                                                         // Handle ID increment... 0 is NULL_HANDLE and 1 is SESSION_HANDLE.
        private int monitor_inc = 0;                                                        // Monitor reference count.
        private boolean bPaused = false;
        private boolean bOpen = false;
        private final SecureRandom sessionRandom = new SecureRandom();                      // Session ID generator
        QuietMode quietMode = QuietMode.UNKNOWN;
        
        /* Webview Session Data */
        WebView.WebViewSession webViewSession = new WebView.WebViewSession();
        
        

        /* Open -- Resumes a paused session */
        //----------------------------------
        void Open()
        {
            Logger.Debug("SessionManager::Evt OPEN");
            bOpen = true;
            // Clearing lastConnectionSuccess restarts the timeout clock, so time spent in the
            // background does not count as a failure.
            lastConnectionSuccess = 0;
            theApp.connectionType = RCApp.ConnectionType.UNKNOWN;
            // Resume paused periodic tasks...
            for (RepeatingTask task : repeatTasks.values())
                if (task.state.equals(RTState.PAUSED))
                    task.Resume(true);
        }

        /* Close -- Indicates App is in background and pauses the session */
        //----------------------------------------------------------------
        void Close()
        {
            Logger.Debug("SessionManager::Evt CLOSE");
            bOpen = false;
            for (RepeatingTask task : repeatTasks.values())
                if (task.state.equals(RTState.ACTIVE))
                    task.Pause();
            // Pending tasks are cancelled and dropped before the logout is queued, so the logout
            // request is the only task left. From SESSION_PENDING or INITIALIZED no logout is
            // sent.
            clearPending();
            if (state == SMState.LOGIN_REQUESTED ||
                state == SMState.ACTIVE)
                logout();
            else
                state = SMState.INITIALIZED;
        }

        
        /* GetState -- returns the current state of the SessionManager */
        //--------------------------------------------------------------
        SMState GetState() { return state; }

        /* GetID -- returns the session ID */
        //----------------------------------
        Long GetID() { return id; }

        /* GetWebviewSession -- returns the webview session */
        //----------------------------------
        WebView.WebViewSession GetWebviewSession() { return webViewSession; }
	
	    /* Monitor -- Ensures Close() does not close the session */
        //-----------------------------------------------------------------------
         void Monitor(MonitorCommand mc)
        {
            switch (mc)
            {
            case MC_ADD:
                addMonitor();
                break;
            case MC_REMOVE:
                removeMonitor();
                break;
            }
        }

        private void addMonitor() 
        {
            ++monitor_inc;
            // The manager reopens only on the 0 -> 1 step, and only after a monitor-driven close
            // set bPaused.
            if (monitor_inc == 1 && bPaused)
	            Open();
        }

        private void removeMonitor() 
        {
            --monitor_inc;
            // When count reaches zero, Close the session...
            if (monitor_inc == 0)
            {
                bPaused = true;
                Close();
            }
        }

        /* Public Add Task */
        //-----------------
        int AddRequest(WebRequest request, SessionEvent event)
        {
            int theHandle = 0;
            // Requests added on the main thread are handled in place. Requests from other threads
            // (including Timer threads from RepeatingTask) are posted to taskHandler, and the
            // caller blocks until the add is done.
            if (Thread.currentThread().getName().equals("main"))
            {
                theHandle = addRequest(request, event, null);
                next();
            }
            else
            {
                AddTaskRunnable atr = new AddTaskRunnable(request, event, null);
                taskHandler.post(atr);
                synchronized (atr)
                {
                    try
                    {
                        // The complete flag is read under the same lock run() uses, so a runnable
                        // that finished before wait() is not waited on forever.
                        if (!atr.complete)
                        {
                            atr.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        Logger.Debug("InterruptedException" + Logger.GetLocation());
                    }
                }
                theHandle = request.handle;
            }
            return theHandle;
        }

        /* Cancel Task */
        //-------------
        void CancelRequest(int handle)
        {
            ManagerTask task = taskMap.get(handle);
            if (task != null)
            {
                task.request.cancel(true);
                // Once the task leaves taskMap, SetResult ignores the late result of the cancelled
                // request and notifies no caller.
                taskMap.remove(handle);
            }
        }

        /* Set QuietMode Support */
        //-----------------------
        void SetQuietMode(boolean bQm)
        {
             quietMode = bQm ? QuietMode.SUPPORTED : QuietMode.NOTSUPPORTED;
             // Turning quiet mode off does not start the keep alive here; startKeepAlive runs on
             // the next successful login.
             if (bQm && (keepAliveTask != null))
             {
                 keepAliveTask.Stop();
                 keepAliveTask = null;
             }
        }

        private int addRequest(WebRequest request, SessionEvent event, Integer handle)
        {
            String thd = "thread:" + Thread.currentThread().getName();
            thd += " : " + event;
            Logger.Debug("SessionManager::Evt addRequest()\n" + thd + "\n" + request.Log());
            if (handle == null)
            {
                if (request.handle == 0)
                {   // No handle set
                    // Handles come from a counter starting at 2, because 0 is NULL_HANDLE and 1 is
                    // SESSION_HANDLE. A request that already has a handle keeps it, and any task
                    // already in taskMap under that handle is replaced.
                    handle = handle_inc++;
                }
                else
                {
                    handle = request.handle;
                }
            }
            
            // set/reset the handle
            request.handle = handle;
            
            // Create a manager task.
            ManagerTask task = new ManagerTask(request, event);
            
            // Place the ManagerTask in the map for tracking.
            taskMap.put(handle, task);
            return handle;
        }

        /* Add a repeating task */
        //-----------------------
        RepeatingTask AddRepeatingRequest(WebRequest request, SessionEvent event, int minInterval, int maxInterval, boolean bRunNow)
        {
            request.handle = handle_inc++;
            Logger.Debug(Logger.GetLocation() + "\n" + request.Log());
            ManagerTask task = new ManagerTask(request, event);
            RepeatingTask rTask = new RepeatingTask(task, minInterval, maxInterval);
            // Repeating tasks are stored by their own handle in repeatTasks, not in taskMap. Each
            // run adds a copy of the request as an ordinary task.
            repeatTasks.put(request.handle, rTask);
            if (bRunNow)
                rTask.Execute();
            else
                rTask.lastExecute = new Date().getTime();
			return rTask;          
        }

        /* Schedule Tasks */
        //-----------------
        public void ScheduleTasks()
        {
			taskHandler.post(new Runnable() 
			{
                public void run() 
                {
                    scheduleTasks();
                }
            });  
        }
        
        private void scheduleTasks()
        {      
            // Capture the "next" pending execute -- plus remove any stopped tasks...
            Iterator<Map.Entry<Integer, RepeatingTask>> i = repeatTasks.entrySet().iterator();
            // Long.MAX_VALUE stays only when no task is ACTIVE; the second loop then schedules
            // nothing.
            long nextExec = Long.MAX_VALUE;
            while (i.hasNext()) 
            {
                RepeatingTask task = i.next().getValue();
                if (task.state.equals(RTState.ACTIVE))                       // only interested in ACTIVE tasks..
                    nextExec = Math.min(nextExec,task.lastExecute + task.maxInterval); // ensure only earliest execution time is captured
                else if (task.state.equals(RTState.STOPPED))                 // remove STOPPED tasks...
                    i.remove();
            }
            
            // Schedule any tasks within the next pending execution...
            for (RepeatingTask task : repeatTasks.values())
            {
                // Schedule any active tasks within the next execution time...
                if (task.state.equals(RTState.ACTIVE))
                    if ((nextExec - task.lastExecute) >= task.minInterval)
                        task.Schedule(nextExec);
                    else
                        task.Schedule(0);  // too soon
            }
        }
        
        /* Returns true if request is valid to retry */
        //--------------------------------------------
        private boolean canRetry(WebRequest.WebResult result)
        {
            // A missing rc_status counts as retryable. Each listed status is treated as final, so
            // the task completes with that result instead of being resent.
            boolean bRetry = true;
            if (result.rc_status != null)
            {
                switch (result.rc_status)
                {
                case RCS_LOGIN_FAIL:
                case RCS_WV_LOGIN_FAIL:                 
                case RCS_MISSING_SESSION:
                case RCS_UNKNOWN_COMMAND:
                case RCS_MISSING_PARAMETER:
                case RCS_USER_LOCKED_OUT:
                case RCS_PASSWORD_RESET:
                case RCS_SESSION_NOT_FOUND:
                case RCS_SESSION_INUSE:	
                case RCS_RESOURCE_UNAVAILABLE:
                    bRetry = false;
                default:
                    break;
                }
            }
            return bRetry;
        }

        public void connectionTimeout(RCStatus rcs)
        {
            Logger.Debug("SessionManager::Com Timeout detected");
            // This reports to whichever activity is active when the failure is seen.
            myControlApp.instance.getActiveActivity().connectionTimeout(rcs);
        }

        public void resetLastConnectionSuccess()
        {
            lastConnectionSuccess = 0;
        }

        /* Sets the result of a web request */
        //-----------------------------------
        void SetResult(WebRequest.WebResult result)
        {
            boolean bRetry = false;
            ManagerTask task = taskMap.get(result.handle);
            if (task != null)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("SessionManager::SetResult");
                sb.append("\n sender:" + task.request.getClass().getSimpleName());
                sb.append("\n" + result.Log());
                Logger.Debug(sb.toString());

                // Handle Http Status Based on current values..
                //  0          Retry once, but indicate unexpected failure.
                // 403         Re-authentication required.
                // 404         Do not retry...
                
                if (!result.bSuccess)
                {
                    if (result.http_status == 0)
                    {
                        if (!task.request.bExpectFail)
                        {
                            // Must switch to backup server
                            if (!task.bAlternate && !theApp.alternateURL.isEmpty())
                            {
                                 task.bAlternate = true;
                                 // This sets a shared flag on theApp to the server this request did
                                 // not use, so every later request uses it too, not just this task;
                                 // a second failure from the same server leaves it there.
                                 theApp.useAlternateURL = !task.request.bAlternateURL;
                                 Logger.Warning("SessionManager::Com Scheduling retry with alternate URL " +
                                 (theApp.useAlternateURL ? theApp.alternateURL : theApp.baseUrl));
                            }
                            else
                            {
                                task.retry++;
                            }
                            bRetry = true;
                        }
                    }
                    else if (result.http_status == HttpURLConnection.HTTP_FORBIDDEN)
                    {
                        // Something went wrong -- Missing Session.
                        Logger.Warning("SessionManager::Com Received HttpStatus 403 - Opening a new session.");
                        // The keep alive is stopped here; it restarts only after the next
                        // successful login.
                        if (keepAliveTask != null)
                        {
                            keepAliveTask.Stop();
                            keepAliveTask = null;
                        }
                        bRetry = task.retry < MAX_RETRY;
                        if (bRetry)
                        {
                            task.retry++; // MAX retries = 1
                        }
                        // Dropping to INITIALIZED makes next() open a new session before the
                        // retried copy is executed.
                        state = SMState.INITIALIZED;
                    }
                    else if (result.http_status == HttpURLConnection.HTTP_NOT_FOUND)
                    {
                        Logger.Warning("SessionManager::COM Received HttpStatus 404 - Will not retry");
                        bRetry = false;
                    }
                    else if (result.rc_status != null && result.rc_status.equals(RCStatus.RCS_SESSION_MAX))
                    {
                        bRetry = task.retry < MAX_RETRY;
                        if (bRetry)
                            task.retry++;
                        else
                            connectionTimeout(RCStatus.RCS_SESSION_MAX);
                    }
			        else if (result.rc_status != null && result.rc_status.equals(RCStatus.RCS_WV_INPROGRESS))
                    {
                        // Only system file requests poll on an in-progress status; for any other
                        // request it ends the task.
                        if (task.request instanceof SystemFileRequest)
                        {
                            SystemFileRequest sfr = (SystemFileRequest) task.request;
                            sfr.SetProcessId((String)result.result);
                            // Resetting retry lets a SystemFileRequest be resent without limit for
                            // as long as the server keeps answering RCS_WV_INPROGRESS. The process
                            // ID is stored before the request is copied for the resend.
                            task.retry = 0;                                       // set retry to zero
                            bRetry = true;
                        }else{
                            bRetry = false;
                        }
                    }
                    else
                    {
                        // Increment retry count -- MAX retries is 1
                        task.retry++;
                        bRetry = true;
                    }
                    if (bRetry)
                    {
                        // Counting the first attempt, a request whose server does not answer at
                        // all is sent up to three times when an alternate URL exists: the
                        // original, the alternate switch (retry stays 0), then one more with retry
                        // 1. Without an alternate URL it is sent twice.
                        if (task.retry <= MAX_RETRY && canRetry(result))
                        {
                            WebRequest retryRequest = task.request.Copy();
                            if (retryRequest == null)
                            {
                                Logger.Error("SessionManager::Com Retry Copy Failed ->" + task.request.getClass().getSimpleName());
                                bRetry = false;
                            }
                            else
                            {
                                retryRequest.bRetry = true;
                                Logger.Warning("SessionManager::Com Retry Sending (" + retryRequest.getClass().getSimpleName() + ")");
                                task.request = retryRequest;
                                task.state = MTState.PENDING;
                            }
                        }
                        else
                        {
                            bRetry = false;
                        }
                    }
                }

                // A task queued for retry was reset to PENDING above. It stays in taskMap, its
                // caller is not notified, and next() sends the copy.
                if (!task.state.equals(MTState.PENDING))
                {
                    task.state = MTState.COMPLETE;
                    taskMap.remove(result.handle);
                    // Successes, pending retries and logout failures do not count toward the
                    // connection timeout.
                    if (result.bSuccess || bRetry || (task.request instanceof LogoutRequest))
                    {
                        // all is well -- nothing to do
                    }
                    else
                    { // possible timeout -- check for threshold -- no checks if connection success was reset.
                        Date d = new Date();
                        // The timeout clock starts at the first failure after a reset
                        // (lastConnectionSuccess == 0). A timeout is reported only when a later
                        // failure comes at least FAIL_THRESHOLD (30000 ms) after the last success
                        // or that first failure.
                        if ((d.getTime() - lastConnectionSuccess) >= FAIL_THRESHOLD && lastConnectionSuccess != 0)
                            connectionTimeout(RCStatus.RCS_TIMEOUT);
                        else if (lastConnectionSuccess == 0)
                            lastConnectionSuccess = d.getTime();
                    }
                    task.NotifyComplete(result);
                }
                // Results on SESSION_HANDLE (session, login, logout) never count as a successful
                // connection.
                if (result.bSuccess && result.handle != SESSION_HANDLE)
                {
                    Date d = new Date();
                    lastConnectionSuccess = d.getTime();
                }
            }

            // Determine whether remaining tasks can be scheduled / executed...
            Next();
        }

        /* Schedules Pending Tasks for execution -- or a new session -- or a new login, etc..  Needs to run on UI thread */
        //----------------------------------------------------------------------------------------------------------------
		void Next()
		{
            taskHandler.post(new Runnable() 
            {
                public void run() 
                {
                    next();
                }
			});
		}

		private void next()
		{
            ManagerTask task;
            // SESSION_PENDING, LOGIN_REQUESTED and LOGOUT_REQUESTED run only the SESSION_HANDLE
            // task; every other task waits in taskMap until the state returns to INITIALIZED or
            // ACTIVE.
            if (state != SMState.INITIALIZED &&
                  state != SMState.ACTIVE)
            { // These states handle a single commands -- session, login, logout,
                // Command is simply resent, if not in progress.
                task = taskMap.get(SESSION_HANDLE); // Handle = 1
                if (task != null && task.state.equals(MTState.PENDING))
                {
                    task.state = MTState.IN_PROGRESS;
                    // The session, login and logout requests go through execute(); ordinary tasks
                    // go to the thread pool below.
                    task.request.execute();
                }
            }
            else
            {
                boolean bCompleted = true; // assume all is complete
                if (state == SMState.INITIALIZED)
                { // attempt to perform a session if any tasks are pending
                    for (ManagerTask t : taskMap.values())
                    {
                        if (!t.state.equals(MTState.COMPLETE))
                        {  // at least one couldn't be completed -- attempt session...
                            bCompleted = false;
                            break;
                        }
                    }
                    // Any task not yet COMPLETE while no session exists starts session(), which
                    // leads to login and then to running the queued tasks.
                    if (!bCompleted)
                        session();
                }
                else
                {   // starts all tasks...
                    for (ManagerTask t : taskMap.values())
                    {
                        if (!t.state.equals(MTState.COMPLETE))
                        {
                            bCompleted = false;
                            if (t.state == MTState.PENDING)
                            {
                                t.state = MTState.IN_PROGRESS;
                                Logger.Debug("SessionManager::next -> exec\n" + t.request.Log());
                                t.request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                    // With quiet mode supported there is no keep alive, so the session is logged
                    // out as soon as no task remains.
                    if (bCompleted && quietMode.equals(QuietMode.SUPPORTED))
                    {
                        Logger.Debug("SessionManager::Idle");
                        logout();
                    } // otherwise, keep alive is running as a repeating task.
                }
            }
        }

        /* Clear Pending Tasks */
        //----------------------
        private void clearPending()
        {
            for (ManagerTask t : taskMap.values())
            {
                if (t.state == MTState.IN_PROGRESS)
                   t.request.cancel(true);
                t.state = MTState.COMPLETE;
            }
            taskMap.clear();

        }

        /* Session -- performs a session for ID */
        //---------------------------------------
        private void session()
        {
            // nextInt(n) returns 0..n-1, so with n = 999999999 - 1 + 1 = 999999999 and the +1
            // offset the ID always falls in 1..999999999 and never equals NULL_HANDLE.
            id = (long) sessionRandom.nextInt(MAX_SESSION_ID - MIN_SESSION_ID + 1) + MIN_SESSION_ID;
            Logger.Debug("SessionManager::Evt Sessionsession\n id:"+id+"\n time:"+Logger.GetTime());
			webViewSession.reset();      // clears the webview session
            state = SMState.SESSION_PENDING;
            SessionRequest request = new SessionRequest(theApp);
            request.handle = SESSION_HANDLE;
            // Session, login and logout all use SESSION_HANDLE, so each replaces the previous one
            // in taskMap.
            AddRequest(request, this);
        }

        /* Login -- performs a login using session with password */
        //---------------------------------------------------------
        private void login(String pwd)
        {
            Logger.Debug("SessionManager::Evt Login");
            state = SMState.LOGIN_REQUESTED;
            LoginRequest request = new LoginRequest(theApp, Long.toString(id), pwd);
            request.handle = SESSION_HANDLE;
            AddRequest(request, this);
        }

        /* Logout -- performs a logout using current session */
        //----------------------------------------------------
        private void logout()
        {
            Logger.Debug("SessionManager::Evt Logout");
            state = SMState.LOGOUT_REQUESTED;
            LogoutRequest request = new LogoutRequest(theApp);
            request.handle = SESSION_HANDLE;
            AddRequest(request, this);
        }

        /* Starts the keep alive service */
        //--------------------------------
        private void startKeepAlive()
        {
            if (!quietMode.equals(QuietMode.SUPPORTED) && keepAliveTask == null)
            {    // used for keep alive support 
                KeepAliveRequest kar = new KeepAliveRequest(theApp);
                keepAliveTask = AddRepeatingRequest(kar, this, KEEP_ALIVE_MIN_INTERVAL, KEEP_ALIVE_MAX_INTERVAL, false);
            }
        }

        /* Updates pending tasks with the authentication failure status/message */
        //-----------------------------------------------------------------------
        private void notifyAuthFailure(WebRequest.WebResult result)
        { // Task complete for all pending tasks...
            for (Iterator<Map.Entry<Integer, ManagerTask>> i = taskMap.entrySet().iterator(); i.hasNext();)
            {
                ManagerTask task = i.next().getValue();
                // Only PENDING tasks are cancelled; IN_PROGRESS tasks keep running and report
                // through SetResult.
                if (task.request.handle != NULL_HANDLE && (task.state.equals(MTState.PENDING)))
                {
                    task.state = MTState.COMPLETE;
                    task.NotifyCancelled(result);
                    i.remove();
                }
            }
        }

        /* Session Action State Machine -- Monitors auth requests, state changes, and triggers new events on completion */
        //----------------------------------------------------------------------------------------------------------------
        @Override
        public void OnNotify(int handle, SessionEvent.EventID eid, WebRequest.WebResult result)
        {
            if (eid == SessionEvent.EventID.COMPLETED_REQUEST)
            {
                switch (state)
                {
                case SESSION_PENDING:   // RCS Session Confirmed
                    if (result.bSuccess && result.result != null)
                    {
                        // The session reply's result is passed on as the login password.
                        login(result.result.toString());
                    }
                    else
                    {
                        notifyAuthFailure(result);
                        state = SMState.INITIALIZED;
                    }
                    break;
                case LOGIN_REQUESTED:   // Successful Login
                    if (result.bSuccess)
                    {
                        state = SMState.ACTIVE;
                        startKeepAlive();
                    }
                    else 
                    {
                        notifyAuthFailure(result);
                        // A failed login cancels the waiting tasks and then logs out, which
                        // returns the state to INITIALIZED.
                        logout();
                    }
                    break;
                case LOGOUT_REQUESTED:  // Successful Logout
                    // The state returns to INITIALIZED whether or not the logout succeeded.
                    state = SMState.INITIALIZED;
                    break;
                }
                Next();
            }
        }

        // Adds a request on the manager's thread and signals the waiting caller when done
        class AddTaskRunnable implements Runnable
        {
            WebRequest request;
            SessionEvent event;
            Integer handle;
            boolean complete;

            AddTaskRunnable(WebRequest request, SessionEvent event, Integer handle)
            {
                this.request = request;
                this.event = event;
                this.handle = handle;
                this.complete = false;
            }

            @Override
            public void run()
            {
                addRequest(request, event, handle);
                next();
                synchronized (this)
                {
                    complete = true;
                    notifyAll();
                }
            }
        }
    }

    public class RepeatingTask
    {
        protected ManagerTask task;
        private Timer timer = null;     // used to schedule a repeat event
        private long nextExecute;       // stores the next schedule time
        private long lastExecute;       // stores the last execution time

        protected int minInterval;      // min Delay before a retry can occur
        protected int maxInterval;      // max delay when a retry will occur
        RTState state;                  // states paused/stopped

        // Stores the file handle associated with a system file request
        private int fileHandle = 0;

        protected RepeatingTask(ManagerTask task, int minInterval, int maxInterval)
        {
            this.task = task;
            this.minInterval = minInterval;
            this.maxInterval = maxInterval;
            this.nextExecute = 0;
            this.state = RTState.ACTIVE;
        }

        /**
         * NULL_HANDLE is returned when no task is attached.
         */
        public int GetHandle() { return task != null ? task.request.handle : NULL_HANDLE; }

        public void setFileHandle(int h) { fileHandle = h; }
        public int GetFileHandle() { return fileHandle; }

        public void Pause()
        {
            state = RTState.PAUSED;
            Logger.Debug("RepeatingTask.Pause::");
            Logger.Debug(" sender:" + task.request.getClass().getSimpleName());
            Logger.Debug(" time:" + Logger.GetTime());
            if (timer != null)
                timer.cancel();
            nextExecute = 0;
            // PAUSED tasks stay in repeatTasks but get no timer until Resume().
            ScheduleTasks();
        }

        public void Resume(boolean bRunNow)
        {
            Logger.Debug("RepeatingTask.Resume::");
            Logger.Debug(" sender:" + task.request.getClass().getSimpleName());
            Logger.Debug(" time:" + Logger.GetTime());
            if (state.equals(RTState.PAUSED))
            {
                state = RTState.ACTIVE;
                lastExecute = (new Date()).getTime();
                if (bRunNow)
                    lastExecute -= (minInterval-RESUME_DELAY);
                ScheduleTasks();
            }
        }

        public void Stop()
        {
            Logger.Debug("RepeatingTask.Stop::");
            Logger.Debug(" sender:" + task.request.getClass().getSimpleName());
            Logger.Debug(" time:" + Logger.GetTime());
            state = RTState.STOPPED;
            if (timer != null)
                timer.cancel();
            nextExecute = 0;
            // STOPPED tasks are removed from repeatTasks by the next scheduleTasks() pass.
            ScheduleTasks();
        }
        
        protected void Schedule(long execAt)
        {
            // 0 means "too soon for the shared slot": run at lastExecute + minInterval.
            nextExecute = execAt == 0 ? lastExecute + minInterval : execAt;
        	schedule();
        }
        
        protected void Execute()
        {
            lastExecute = (new Date()).getTime();
            String sender = " sender:" + task.request.getClass().getSimpleName();
            String time = " time:" + Logger.GetTime();
            Logger.Debug("TaskExecute::" + sender + time);
            // When this runs from a Timer thread, AddRequest blocks until taskHandler has queued
            // the copy.
            AddRequest(task.request.Copy(), task.event);
            // Every run recomputes the timers of all repeating tasks, because the earliest due
            // time may have changed.
            ScheduleTasks();
        }

        void schedule()
        {
        	// Cancelling the old Timer keeps at most one pending run per task. java.util.Timer
        	// runs a task whose Date is already past right away.
        	if (timer != null)
                timer.cancel();
        	timer = new Timer();
        	timer.schedule(new TimerTask()
        	{      
        	    @Override
        	    public void run() { Execute(); }
        	}, new Date(nextExecute));
        }
    }
}
