/*
 * Runs one background worker thread that logs in to the BaasBox backend, then takes requests from
 * a blocking queue and handles them one at a time. Results are written to the app's local tables,
 * and progress, errors and messages go back to the app as broadcasts. The public request methods
 * only enqueue an event, so any thread may call them, even before start(); run() handles nothing
 * until the login callback has released the semaphore. Donor requests go to GenetrixClient, whose
 * JSON replies count as successful only when "success" is 1. The national sedi import fetches
 * pages on its own thread and hands each page back as a StoreSediEvent, so the table writes stay
 * on this thread.
 */
package it.avis.server;

import android.content.Intent;

import com.baasbox.android.BaasBox;
import com.baasbox.android.BaasDocument;
import com.baasbox.android.BaasException;
import com.baasbox.android.BaasHandler;
import com.baasbox.android.BaasQuery;
import com.baasbox.android.BaasResult;
import com.baasbox.android.BaasUser;
import com.baasbox.android.json.JsonObject;

import it.avis.dbase.NewsTable;
import it.avis.dbase.SediTable;
import it.avis.dbase.SettingsTable;
import it.avis.dbase.SosTable;
import it.avis.dbase.objects.NotificationObj;
import it.avis.dbase.objects.SedeObject;
import it.avis.dbase.objects.SosObject;
import it.avis.dbase.receiver.EventReceiver;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.news.AvisNews;
import it.avis.news.rss.News;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.AvisConstant;
import it.avis.sdk.R;
import it.avis.util.MyLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AVISClient extends Thread {
	
	  private static final String TAGNAME=AVISClient.class.getName();
	  /**
	   * Used as the Context for every broadcast, for resource strings and database tables, and as
	   * the holder of the last progress value.
	   */
	  final private AvisApplication mApp;
	  private BaasBox mBaasbox=null;
	  private Semaphore mWaitLogin=null;
	  
	  private AvisConstant mAvisCostant=null;
	  
	  private SediTable mSediTable;
	  private SosTable mSosTable;
	  private SettingsTable mSettingsTable;
	  
	  /**
	   * Set to true only when run() begins and never set back, so it reports that the loop was
	   * entered, not that it is still running.
	   */
	  private boolean isStarted;
	  /**
	   * Collection name taken from the app constants; it names the count, the paging, the sort
	   * field prefix and the server plugin path.
	   */
	  private String mSediCollection=null;
	  /**
	   * Unbounded queue: pushEvent never blocks, and only run() takes from it, so requests are
	   * handled strictly in arrival order.
	   */
	  private final LinkedBlockingQueue<AVISEvent> queue = new LinkedBlockingQueue<AVISEvent>();

	  public AVISClient( AvisApplication app) {
		  
		    this.mApp=app;
		    
		    // Built once per client; doUpdateSediList sends its REST call through this instance.
		    this.mBaasbox = new BaasBox.Builder(app)
	        .setApiDomain("api.donor-service.example")
	        .setPort(443)
	        .setAppCode("YOUR_APP_CODE")
	        .setUseHttps(true)
	        .init();

		  this.mSediTable = app.getDatabase().getSediTable();
		  this.mSosTable = app.getDatabase().getSosTable();
		  this.mSettingsTable = app.getDatabase().getSettingsTable();
		  
		  this.mAvisCostant  =app.getAVISConstants();
		  
		  mSediCollection = mAvisCostant.getSediCollection();
		  
		  this.isStarted=false;
		 
		  // The semaphore starts with no permit, so the first acquire in run() waits for the login
		  // callback, which returns one permit with release().
		  this.mWaitLogin= new Semaphore(0);
	  }

	/**
	 * Asynchronous login; the handler runs later and is the only place that unblocks run().
	 */
	private void doLogin() {
			 
	    BaasUser.withUserName("service_user")
	            .setPassword("YOUR_PASSWORD")
	            .login(new BaasHandler<BaasUser>() {
	                @Override
	                public void handle(BaasResult<BaasUser> r) {
	                    
	                	Intent broadcast = new Intent();
	    				broadcast.setAction(EventReceiver.EVENT_BUNDLE_ID);
	    				broadcast.putExtra("event", "login");
	    				// The login outcome is broadcast before logging, so receivers learn of a
	    				// failed login too.
	    				broadcast.putExtra("status", r.isSuccess() ? "logged" : "unlogged");
	    				mApp.sendBroadcast(broadcast);
	    				
	                	if (r.isSuccess()) {
	                        MyLogger.Debug(TAGNAME, "The user is currently logged in: " + String.valueOf(r.value()) );
	                    } else {
	                    	MyLogger.Error(TAGNAME, "Cannot log in: ", r.error());

	                    }
	                    // Released on success and on failure alike, so run() never waits forever
	                    // and the event loop starts even when the user is not logged in.
	                    mWaitLogin.release();
	                }
	            });
	}
	
	/**
	 * Replaces the local SOS table with every document of the avis_sos collection, fetched
	 * synchronously on this thread.
	 */
	private void doUpdateSosSedi() {
		  MyLogger.Debug(TAGNAME, "Start doUpdateSosSedi");
		  MyLogger.Debug(TAGNAME,"start");
    	  notifyEventStarted(true);
    	  
    	  BaasResult<List<BaasDocument>> result = BaasDocument.fetchAllSync("avis_sos");
	  		if (result.isSuccess()) {
		    	try {
		    		MyLogger.Debug(TAGNAME,"  store avis sos....");
		            List<BaasDocument> list =result.get();
		            
		            // write on database
		            List<SosObject> sosList = new LinkedList<SosObject>();
		            // A document that fails to parse is logged and left out; the rest are still
		            // stored.
		            for (BaasDocument doc:list){
					  			  try {
									  		SosObject sos = new SosObject(doc);
									  		sosList.add(sos);
								  } catch (JSONException e) {
									  		MyLogger.Error(TAGNAME, "Exception while parsing object:", e);
			  						}
		      		    }
		     		// Runs only when the fetch succeeded, so a failed fetch leaves the table as it
		     		// was.
		     		mSosTable.update(sosList);
			    	 
		    	} catch (BaasException e) {
		    		MyLogger.Error(TAGNAME, "Exception while doUpdateDB:", e);
	    		}
		 }
		notifyEventStarted(false);
		MyLogger.Debug(TAGNAME, "End doUpdateSosSedi");
	 }


	private void lastNotification() {
			  MyLogger.Debug(TAGNAME, "Start lastNotification");
	    	  notifyEventStarted(true);
	    	  try {
	    		  String last = mSettingsTable.getString(kLAST_NOTIFICATION);
	    		  // An empty stored value sends no message.
	    		  if (!last.isEmpty())
	    			  notifyMessage(last);
	    	  } catch (Exception e) {
	    		  MyLogger.Error(TAGNAME, "Exception while lastNotification:", e);
	    	  }
	    	  notifyEventStarted(false);
	    	  MyLogger.Debug(TAGNAME, "End lastNotification");
	}


	/**
	 * Returns at once: the count and the paged fetches run on a new thread, so the event loop
	 * stays free to store the pages as they arrive.
	 */
	private void doUpdateSedi() {
		  MyLogger.Debug(TAGNAME, "Start doUpdateSedi");
		  final Runnable task = new Runnable() {
				@Override
				public void run() {
					
					// usare size dal risultato della querry count
				   notifyEventStarted(true);
				   // Progress and the number of pages both come from this count; a count of 0 runs
				   // no loop pass, so the division at the progress step never sees zero.
				   BaasResult<Long> count = BaasDocument.countSync(mSediCollection);
				   // A failed count (no network) fetches no page and reports the error.
				   if (!count.isSuccess())
					   notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sedi));
				   
				   // pages of 1000 records, the last one may be partial
				   for (int i = 0; count.isSuccess() && i<(count.value()+999)/1000; i++){
					   
					  BaasQuery.Criteria query = BaasQuery.builder()
					     .pagination(i,1000)
					     .orderBy(mSediCollection+".sedeID")
					     .criteria();
					  	 // On a failed page, result.get() throws BaasException; that page is
					  	 // skipped with an error broadcast and the loop moves on to the next page.
					  	 BaasResult<List<BaasDocument>> result = BaasDocument.fetchAllSync(mSediCollection,query);
		    		  	 MyLogger.Debug(TAGNAME, "  fetched database....");
		 	    		try {
		 	                List<BaasDocument> list = result.get();
		 	                // Progress for page i is 100*1000*(i+1)/count, capped at 100: with
		 	                // 2500 records the pages report 40, 80 and then 100 instead of 120.
		 	                pushEvent(new StoreSediEvent(list,Math.min(100,(100*1000*(i+1)/count.value()))));
		 	                
		 	    		 } catch (BaasException e) {
		 		    		MyLogger.Error(TAGNAME, "Exception while doUpdateSedi:", e);
		 		    		notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sedi));
		 	    		}
				   }
				   // Sent from the fetch thread once all pages are queued, which can be before the
				   // event loop has stored them.
				   notifyEventStarted(false);
				}
           }; 
		   new Thread(task).start();
		   MyLogger.Debug(TAGNAME, "End doUpdateSedi");
	}
	
	/**
	 * Refreshes one sede in the local table from the first document in dbName whose sedeID
	 * matches.
	 */
	private void doUpdateSede(String dbName,String sedeID) {
		  MyLogger.Debug(TAGNAME, "Start doUpdateSede("+dbName+","+sedeID+")");
	      notifyEventStarted(true);
	      
	      BaasQuery.Criteria query = BaasQuery.builder()
	    		     .where("sedeID = ?")
	    		     .whereParams(sedeID)
	    		     .criteria();
	      try {
	    	  	BaasResult<List<BaasDocument>> result = BaasDocument.fetchAllSync(dbName,query);
	    		MyLogger.Debug(TAGNAME, "  fetched result....");
	    		try {
	                List<BaasDocument> list =result.get();
	                // An empty result throws IndexOutOfBoundsException; the outer catch reports it
	                // as a network error and skips the 100% refresh.
	                BaasDocument doc=list.get(0);
				    SedeObject sede = new SedeObject(doc,false);
				    mSediTable.update(sede);
				   
	    		} catch (BaasException e) {
	    			MyLogger.Error(TAGNAME, "Exception while doUpdateSede:", e);
	    			notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	    		}
	      	  // Also reached after the inner BaasException catch, so the UI is told the refresh
	      	  // finished even when the fetch failed.
	      	  notifyRefresh(100);
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
		  }
			  // Sent on every path, so receivers always see an ended for each started.
			  notifyEventStarted(false);
			  MyLogger.Debug(TAGNAME, "End doUpdateSede");
	}

	/**
	 * Fetches the sedi summary from a server plugin and stores the returned JSON under kSEDI_LIST.
	 */
	private void doUpdateSediList() {
		  MyLogger.Debug(TAGNAME, "Start doUpdateSediList");
	      notifyEventStarted(true);
	      
	      try {
	    	  notifyRefresh(10);
	    	  // method 1 = GET
	    	  BaasResult<JsonObject> result =mBaasbox.restSync(1, "/plugin/"+mSediCollection+".sedi",new JsonObject(),false);
	    	  if (result.isSuccess()) {
	    		  MyLogger.Debug(TAGNAME, "doUpdateSediList success");
		    	  JsonObject data = result.get();
		    	  mSettingsTable.setJSONObject(AVISClient.kSEDI_LIST, data);
		    	  MyLogger.Debug(TAGNAME, "doUpdateSediList success:"+data.toString());
			  } else {
			    MyLogger.Debug(TAGNAME, "doUpdateSediList error:"+result.toString());
		 	  }
		  } catch  (Throwable t) {
			    MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
		  }
	     // Sent whether or not the call succeeded, so progress always reaches 100.
	     notifyRefresh(100);
		 notifyEventStarted(false);
	     MyLogger.Debug(TAGNAME, "End doUpdateSediList");
	  }
	
	/**
	 * Records the value in the application before broadcasting, so a screen that opens later can
	 * read the last progress without waiting for the next broadcast.
	 */
	public void notifyRefresh(long percentual) {
		  Intent broadcast = new Intent();
		  broadcast.setAction("it.avis.refresh");
		  broadcast.putExtra("it.avis.toscana.percentual",percentual);
		  mApp.mPercentageUpdate=percentual;
		  mApp.sendBroadcast(broadcast);
	}
	
	/**
	 * Broadcasts whether a long operation has begun or finished; callers send true and false in
	 * pairs around their work.
	 */
	public void notifyEventStarted(boolean started) {
		Intent broadcast = new Intent();
		broadcast.setAction(EventReceiver.EVENT_BUNDLE_ID);
		broadcast.putExtra("event", "update");
		broadcast.putExtra("status", started ? "started" : "ended");
		mApp.sendBroadcast(broadcast);
	}

	/**
	 * Limited to this app's package; the status carries the text to show.
	 */
	public void notifyError(final String errorString) {
		Intent broadcast = new Intent();
		broadcast.setAction(EventReceiver.EVENT_BUNDLE_ID);
		broadcast.putExtra("event", "error");
		broadcast.putExtra("status", errorString);
		broadcast.setPackage(mApp.getPackageName());
		mApp.sendBroadcast(broadcast);
	}
	
	public void notifyMessage(final String message) {
		Intent broadcast = new Intent();
		broadcast.setAction(EventReceiver.EVENT_BUNDLE_ID);
		broadcast.putExtra("event", "message");
		broadcast.putExtra("status", message);
		// Delivered to this app alone: the status may hold a PIN or donor data.
		broadcast.setPackage(mApp.getPackageName());
		mApp.sendBroadcast(broadcast);
	}
	
	/**
	 * Generic form used for "pin_verify" results and for the "notify_info" signal.
	 */
	public void notifyEvent(final String event,final String message) {
		Intent broadcast = new Intent();
		broadcast.setAction(EventReceiver.EVENT_BUNDLE_ID);
		broadcast.putExtra("event", event);
		broadcast.putExtra("status", message);
		broadcast.setPackage(mApp.getPackageName());
		mApp.sendBroadcast(broadcast);
	}
	/**
	 * Asks the UI to switch screens; the fragment identifier travels as a decimal string.
	 */
	public void openFragment(final String fragmentName) {

		Intent broadcast = new Intent();
		broadcast.setAction(EventReceiver.EVENT_BUNDLE_ID);
		broadcast.putExtra("event", "openFragment");
		broadcast.putExtra("status", fragmentName);
		broadcast.setPackage(mApp.getPackageName());
		mApp.sendBroadcast(broadcast);
	}
	/**
	 * Fetches the RSS feed and replaces all stored news; a null feed leaves the table untouched.
	 */
	private void doNewsEvents() {
		  MyLogger.Debug(TAGNAME, "Start doNewsEvents");
	      final NewsTable newsTableDb=mApp.getDatabase().getNewsTable();
		  List<News> listFeed = AvisNews.update(mAvisCostant.getNewsRSS());
		  if (listFeed != null) {
			  // Deleted only once a feed is in hand, so a failed download does not empty the
			  // table.
			  newsTableDb.deleteAll();
			  boolean result = newsTableDb.update(listFeed);
			  if (result) {
				  Intent broadcast = new Intent();
				  broadcast.setAction("it.avis.update");
				  // Carries an int under "percentual" on a different action, unlike notifyRefresh,
				  // which sends a long.
				  broadcast.putExtra("percentual", 100);
				  mApp.sendBroadcast(broadcast);
			  }
		  }
		  MyLogger.Debug(TAGNAME, "End doNewsEvents");
	 }

	/**
	 * Stores the description of the first notification whose role equals appID; lastNotification
	 * later rebroadcasts it.
	 */
	private void doUpdateNotifiche(String appID) {
		 MyLogger.Debug(TAGNAME, "Start doUpdateNotifiche");
	      
		  BaasQuery.Criteria query = BaasQuery.builder()
	    		     .where("role = ?")
	    		     .whereParams(appID)
	    		     .criteria();
	      try {
	    	  	BaasResult<List<BaasDocument>> result = BaasDocument.fetchAllSync("notifications",query);
	    		MyLogger.Debug(TAGNAME, "  fetched result....");
	    		try {
	                List<BaasDocument> list =result.get();
	                // With no match, the previous stored notification is kept.
	                if (list.size() > 0) {
	                	BaasDocument doc=list.get(0);
				    	NotificationObj not = new NotificationObj(doc);
				    	 mSettingsTable.setString(kLAST_NOTIFICATION,not.getDescription());
	                }
	    		} catch (BaasException e) {
	    			MyLogger.Error(TAGNAME, "Exception while doUpdateNotifiche:", e);
	    			notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	    		}
	    		notifyRefresh(100);
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	      }
			  MyLogger.Debug(TAGNAME, "End doUpdateNotifiche");
	}

	/**
	 * Asks GenetrixClient for a PIN and forwards either the returned data or the server error text
	 * as a broadcast.
	 */
	private void doGetPinEvent(String fiscalCode,String sede) {
		  MyLogger.Debug(TAGNAME, "Start doGetPinEvent");
	      
	      try {
	    	  	String strRsp = GenetrixClient.getPin(fiscalCode, sede);
	    	  	JSONObject rsp=new JSONObject(strRsp);
	        	// org.json optInt returns 0 for a missing key, so a reply without "success" counts
	        	// as a failure.
	        	if (rsp.optInt("success")==1) {
	        		notifyMessage(rsp.getString("data_result"));
	        	} else  {
	            	// If "error_str" is missing, getString throws; the catch below then sends the
	            	// generic network message instead.
	            	notifyError(rsp.getString("error_str"));
	        	}
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	      }
			  MyLogger.Debug(TAGNAME, "End doGetPinEvent");
	}
	/**
	 * On success, stores the whole reply as the donations list and then opens the card fragment,
	 * which reads it from settings.
	 */
	private void doTesseraLogin(String fiscalCode,String pin) {
		  MyLogger.Debug(TAGNAME, "Start doTesseraLogin");
	      
	      try {
	    	  	String strRsp = GenetrixClient.getInfoDonazioni(fiscalCode, pin);
	        	JSONObject rsp=new JSONObject(strRsp);
	        	if (rsp.optInt("success")==1) {
	        		mSettingsTable.setString(AVISClient.kDONATIONS_LIST,rsp.toString());
	        		openFragment(Integer.toString(AvisBaseFragmentManager.FRAGMENT_TESSERA));
	        	} else  {
	            	notifyError(rsp.getString("error_str"));
	        	}
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	      }
			  MyLogger.Debug(TAGNAME, "End doTesseraLogin");
	}
	
	/**
	 * Reports the check as a "pin_verify" event with success or failure; on failure the server
	 * error text is sent first.
	 */
	private void doPinVerify(String fiscalCode,String pin) {
		  MyLogger.Debug(TAGNAME, "Start doPinVerify");
	      
	      try {
	    	  	String strRsp = GenetrixClient.pinVerify(fiscalCode, pin);
	        	JSONObject rsp=new JSONObject(strRsp);
	        	String status="success";
	        	if (rsp.optInt("success")!=1) {
	        		status="failure";
	        		notifyError(rsp.getString("error_str"));
	        	}
	        	notifyEvent("pin_verify",status);
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	      }
			  MyLogger.Debug(TAGNAME, "End doPinVerify");
	}
	
	/**
	 * Only a successful reply changes anything: the data_result string is stored and the UI is
	 * told to reload donor info; a refused request sends nothing.
	 */
	private void doInfoDonatore(String fiscalCode,String pin) {
		  MyLogger.Debug(TAGNAME, "Start doInfoDonatore");
	      
	      try {
	    	  	String strRsp = GenetrixClient.getInfoDonatore(fiscalCode, pin);
	        	JSONObject rsp=new JSONObject(strRsp);
	        	if (rsp.optInt("success")==1) {
	        		String data=rsp.getString("data_result");
	        		mSettingsTable.setString(AVISClient.kINFO_DONATORE, data);
	        		notifyEvent("notify_info","info_donatore");
	        	}
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	      }
			  MyLogger.Debug(TAGNAME, "End doInfoDonatore");
	}
	
	/**
	 * The reply is parsed but its success value decides nothing, so feedback comes only from an
	 * exception or a reply that is not JSON.
	 */
	private void doSetInfoDonatore(String fiscalCode,String pin,JSONObject data) {
		  MyLogger.Debug(TAGNAME, "Start doSetInfoDonatore");
	      
	      try {
	    	  	
	    	  	String strRsp = GenetrixClient.setInfoDonatore(fiscalCode, pin,data);
	        	new JSONObject(strRsp).optInt("success");
	      } catch (Throwable t) {
	            MyLogger.Error(TAGNAME, "Exception on executing baasbox:", t);
	            notifyError(mApp.getResources().getString(R.string.rete_non_attiva_sede));
	      }
			  MyLogger.Debug(TAGNAME, "End doSetInfoDonatore");
	}
		

	  public boolean isStarted() {
		  return isStarted;
	  }
	  
	  /**
	   * Keys under which results are kept in the settings table, where other screens read them.
	   */
	  static private final String kSEDI_LIST = "sedi_list";
	  static private final String kDONATIONS_LIST = "donations_list";

	  static private final String kLAST_NOTIFICATION = "last_notification";
	  static private final String kINFO_DONATORE = "info_donatore";
	  /**
	   * The thread body: load local sedi, log in, then loop on the queue until interrupted or shut
	   * down.
	   */
	  public void run() {
		  this.isStarted=true;
		  MyLogger.Debug(TAGNAME, "Start run()");
		  try {
			// Local sedi are loaded and announced at 100% before login, so the UI has data even
			// while the network is unavailable.
			mSediTable.prepareAll();
			notifyRefresh(100);

			doLogin();
		    // Blocks until the login handler releases; an interrupt here ends run() through the
		    // catch below.
		    mWaitLogin.acquire();
		    
			int ii=0;
			while (!isInterrupted()) {
				MyLogger.Debug(TAGNAME, " wait event timeout: "+TERM_TIMEOUT+" counter:"+ii);
				
				 // Waits at most 30 seconds; null means no request arrived and the branch below
				 // counts idle time.
				 AVISEvent event = this.queue.poll(TERM_TIMEOUT,TimeUnit.MILLISECONDS);
				 MyLogger.Debug(TAGNAME, " got event"+event);
				  if (event!=null) {
					
					  if (event instanceof ShutdownEvent) {
						  // Only sets the interrupt flag: the loop ends at its next check, and
						  // events still queued are never handled.
						  interrupt();
					  } else if  (event instanceof SediListEvent) {
						  doUpdateSediList();
					  } else if  (event instanceof SediNazionaleEvent) {
						  doUpdateSedi();
					  } else if  (event instanceof StoreSediEvent) {
						  StoreSediEvent e = (StoreSediEvent)event;
						  List<BaasDocument> data =e.getList();
						  long percentual =e.getPercentual();
						  MyLogger.Debug(TAGNAME, " got StoreSediEvent:"+percentual);
						  // Runs the table writes on this thread for each page the fetch thread
						  // produced.
						  processSedi(data,percentual);
					  } else if (event instanceof  NewsEvents ) {
						  doNewsEvents();
					  } else if (event instanceof  SosEvent) {
						  doUpdateSosSedi();
					  } else if (event instanceof  LastNotificationEvent ) {
						  lastNotification();
					  } else if (event instanceof  UpdateSedeEvent) {
						  doUpdateSede(((UpdateSedeEvent)event).dbName,((UpdateSedeEvent)event).sedeID);
					  } else if (event instanceof  UpdateNotifiche ) {
						  doUpdateNotifiche(((UpdateNotifiche)event).appID);
					  } else if (event instanceof  GetPinEvent ) {
						  doGetPinEvent(((GetPinEvent)event).fiscalCode,
								        ((GetPinEvent)event).preferredSede);
					  } else if (event  instanceof  TesseraLogin ) {
						  doTesseraLogin(((TesseraLogin)event).fiscalCode,
							        ((TesseraLogin)event).pin);
					  } else if (event instanceof  PinVerify ) {
						  doPinVerify(((PinVerify)event).fiscalCode,
							        	  ((PinVerify)event).pin);
					  } else if (event instanceof  InfoDonatore) {
						  doInfoDonatore(((InfoDonatore)event).fiscalCode,
								  		  ((InfoDonatore)event).pin);
					  } else if (event instanceof  SetInfoDonatore) {
						  doSetInfoDonatore(((SetInfoDonatore)event).fiscalCode,
								  		  ((SetInfoDonatore)event).pin,
								  		 ((SetInfoDonatore)event).data);
					  }
				  
				} else {
					// if no event in queue do periodic updates...
					if (ii*TERM_TIMEOUT > 2*60*60*1000) {  // 2 ORE
						// Reached once ii exceeds 240, because 241 × 30000 ms = 7230000 ms >
						// 7200000 ms. Only idle polls increase ii, so time spent handling events
						// is not counted. The three refreshes are enqueued and handled in the next
						// passes.
						updateSediList();
						updateNews();
						updateSos();
						ii=0;
					}
					ii++;
				}
			}
		} catch (InterruptedException e) {
			MyLogger.Error(TAGNAME,"Interrupted exception",e);
		}
		MyLogger.Debug(TAGNAME, "End run()");
	  }

	  
	  /**
	   * Poll timeout, and the unit of the idle counter in run().
	   */
	  static private final long TERM_TIMEOUT=30*1000;  // milliseconds
	  
	  /**
	   * Writes one page of sedi documents, reloads the table and reports the page's progress; a
	   * document that fails to parse is skipped.
	   */
	  private void processSedi(List<BaasDocument> data,long percentual) {
	  		  MyLogger.Debug(TAGNAME, "Start processSedi()");
		  	  for (BaasDocument doc:data){
				  try {
						  SedeObject sede = new SedeObject(doc,false);
						  mSediTable.update(sede);
					 } catch (JSONException e) {
						  MyLogger.Error(TAGNAME, "Exception while parsing object:", e);
					 }
		  	   }
			   
			   // Reloaded after each page, so the UI sees the sedi fill in page by page.
			   mSediTable.prepareAll();
			   notifyRefresh(percentual);
			   MyLogger.Debug(TAGNAME, "End processSedi()");
			   
		}

	/**
	 * Queued behind any pending events, which are handled before the loop stops.
	 */
	public void shutdown() {
		MyLogger.Debug(TAGNAME, "Start shutdown()");
		pushEvent(new ShutdownEvent());
		MyLogger.Debug(TAGNAME, "End shutdown()");
	}


	/**
	 * Safe to call from any thread; the event waits in the queue until run() takes it.
	 */
	public void pushEvent(final AVISEvent event) {
		MyLogger.Debug(TAGNAME, "Start pushEvent("+event+","+queue.size()+")");
		 queue.add(event);
		 MyLogger.Debug(TAGNAME, "End pushEvent()");
	}

	public void updateSediList() {
		MyLogger.Debug(TAGNAME, "Start updateSediList()");
		this.pushEvent(new SediListEvent());
		MyLogger.Debug(TAGNAME, "End updateSediList()");

	}

	public void updateSediNazionale() {
		MyLogger.Debug(TAGNAME, "Start updateSediNazionale()");
		this.pushEvent(new SediNazionaleEvent());
		MyLogger.Debug(TAGNAME, "End updateSediNazionale()");
	}

	public void updateNews() {
		MyLogger.Debug(TAGNAME, "Start updateNews()");
		this.pushEvent(new NewsEvents());
		MyLogger.Debug(TAGNAME, "End updateNews()");
	}

	public void updateSos() {
		MyLogger.Debug(TAGNAME, "Start updateSos()");
		this.pushEvent(new SosEvent());
		MyLogger.Debug(TAGNAME, "End updateSos()");
	}

	public void getLastNotification() {
		MyLogger.Debug(TAGNAME, "Start getLastNotification()");
		this.pushEvent(new LastNotificationEvent());
		MyLogger.Debug(TAGNAME, "End getLastNotification()");
		
	}

	/**
	 * Both overloads only queue an UpdateSedeEvent; doUpdateSede does the fetch later on the
	 * client thread.
	 */
	public void updateSede(final String sedeID) {
		MyLogger.Debug(TAGNAME, "Start updateSede("+sedeID+")");
		this.pushEvent(new UpdateSedeEvent(sedeID));
		MyLogger.Debug(TAGNAME, "End updateSede()");
	}
	public void updateSede(final String dbName,final String sedeID) {
		MyLogger.Debug(TAGNAME, "Start updateSede("+dbName+','+sedeID+")");
		this.pushEvent(new UpdateSedeEvent(dbName,sedeID));
		MyLogger.Debug(TAGNAME, "End updateSede()");
	}

	public void updateNotifiche(final String appID) {
		MyLogger.Debug(TAGNAME, "Start updateNotifiche("+appID+")");
		pushEvent(new UpdateNotifiche(appID));
		MyLogger.Debug(TAGNAME, "End updateNotifiche()");
	}
	/**
	 * The result arrives later as a message or error broadcast from doGetPinEvent.
	 */
	public void getTesseraPin(final String fiscal_code,final String preferredSede) {
		MyLogger.Debug(TAGNAME, "Start getTesseraPin("+fiscal_code+','+preferredSede+")");
		GetPinEvent e=new GetPinEvent();
		e.fiscalCode=fiscal_code;
		e.preferredSede=preferredSede;
		pushEvent(e);
		MyLogger.Debug(TAGNAME, "End getTesseraPin()");
	}

	/**
	 * The result arrives later as an openFragment or error broadcast from doTesseraLogin.
	 */
	public void getTesseraLogin(final String fiscal_code,final String pin) {
		MyLogger.Debug(TAGNAME, "Start getTesseraPin("+fiscal_code+')');
		TesseraLogin e=new TesseraLogin();
		e.fiscalCode=fiscal_code;
		e.pin=pin;
	
		pushEvent(e);
		MyLogger.Debug(TAGNAME, "End getTesseraPin()");
	}

	/**
	 * The outcome arrives later as a "pin_verify" event.
	 */
	public void pinVerify(final String fiscal_code,final String pin) {
		MyLogger.Debug(TAGNAME, "Start pinVerify("+fiscal_code+')');
		PinVerify e=new PinVerify();
		e.fiscalCode=fiscal_code;
		e.pin=pin;
	
		pushEvent(e);
		MyLogger.Debug(TAGNAME, "End pinVerify()");
	}



	/**
	 * On success the data lands in settings under kINFO_DONATORE, followed by a "notify_info"
	 * event.
	 */
	public void getInfoDonatore(final String fiscal_code,final String pin) {
		MyLogger.Debug(TAGNAME, "Start getInfoDonatore("+fiscal_code+')');
		InfoDonatore e=new InfoDonatore();
		e.fiscalCode=fiscal_code;
		e.pin=pin;
	
		pushEvent(e);
		MyLogger.Debug(TAGNAME, "End getInfoDonatore()");
	}

	/**
	 * The data object is held by the event and sent when the loop reaches it, so changes made to
	 * it before then are the ones sent.
	 */
	public void setInfoDonatore(final String fiscal_code,final String pin,JSONObject data) {
		MyLogger.Debug(TAGNAME, "Start setInfoDonatore("+fiscal_code+')');
		SetInfoDonatore e=new SetInfoDonatore();
		e.fiscalCode=fiscal_code;
		e.pin=pin;
		e.data=data;
	
		pushEvent(e);
		MyLogger.Debug(TAGNAME, "End setInfoDonatore()");
	}
}
