/*
 * Keeps a client connected to a server through repeated HTTP PUT long polls, each run on its own
 * thread. Each poll carries queued outgoing messages in its body and returns incoming messages in
 * its response. Until a CONNECTED message supplies a connection id, polls send setup messages;
 * after that they resend unacknowledged requests and reliable responses and flush other queued
 * messages. handleIncoming settles replies and acknowledgements by removing queued messages by
 * call id, then passes messages to listeners whose filters match. Successful polls, timeouts and
 * SSL failures start the next poll, 410 and error statuses go through shouldGiveUp, and the
 * suspended flag set by notifyListeners stops polling until reconnect().
 */
package com.evrizo.mobile.android.events;

import com.evrizo.mobile.android.VoidCallback;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLException;

public class EventChannel {
	
	private final String baseUrl;
	/**
	 * Filled from config.getToken() by create(); sent as the device parameter only while no
	 * connection id is known.
	 */
	private final String deviceId;
	/**
	 * Filled from config.getTicket() by create(); sent as the t parameter on every poll.
	 */
	private final String token;
	/**
	 * Outgoing messages; REQUEST and RELIABLE_RESPONSE entries stay until handleIncoming sees a
	 * matching reply or ACK.
	 */
	private final LinkedBlockingDeque<Message2> sendQueue = new LinkedBlockingDeque<Message2>();
	/**
	 * HTTP requests started and not yet finished; a non-forced triggerLongPoll starts a new poll
	 * only when this is empty.
	 */
	private final LinkedBlockingDeque<HttpRequest> pendingRequests = new LinkedBlockingDeque<HttpRequest>();
	/**
	 * Set from a CONNECTED message's target; while it is null, polls send setup messages instead
	 * of flushing the queue.
	 */
	private String connectionId = null;
	/**
	 * Set only through notifyListeners; triggerLongPoll does nothing while it is true.
	 */
	private boolean suspended = false;
	private Set<String> capabilities;
	private Set<String> subscriptions;
	/**
	 * Request timeout in seconds for connected polls, replaced by the Expires header of each
	 * CONNECTED message.
	 */
	private int expiresSeconds = 1560; // 26 minutes
	private final Set<EventChannelListener> listeners = new CopyOnWriteArraySet<EventChannelListener>();
	private EventHandler channelHandler = null;
	/**
	 * Multiplier for the 10 s timeout of unconnected polls; it grows by one per attempt and resets
	 * to 1 on CONNECTED.
	 */
	private int pollAttempts = 1;

	/**
	 * Retry bookkeeping for shouldGiveUp: maxRetries failures are allowed within a window of
	 * retryDelay milliseconds.
	 */
	int retryCount = 0;
	long retryWindowStart = 0;
	int maxRetries = 10;
	int retryDelay = 10000;
	
	/**
	 * capabilities is kept by reference, so buildPublishCaps adds into the caller's set.
	 */
	private EventChannel(String baseUrl, String deviceId, String token,
			Set<String> capabilities, Set<String> subscriptions, EventHandler channelHandler) {
		
		this.baseUrl = baseUrl;
		this.deviceId = deviceId;
		this.token = token;
		this.capabilities = capabilities;
		// Starts empty: create() sets the topics and subscribes them.
		this.subscriptions = subscriptions == null ? null : new HashSet<String>();
		this.channelHandler = channelHandler;
		
		// A non-null capabilities set starts polling from inside the constructor, before create()
		// can register any listener.
		if( capabilities != null ) {
			connectionId = null;
			reconnect();
		}
	}
	
	public void addListener(EventChannelListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(EventChannelListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Returns null unless subs is non-empty, and a null subs clears the set. New names are merged
	 * only when the set already holds some. The header lists the whole set comma-joined in HashSet
	 * order, so {a,b} with subs (c) gives a, b and c in some order. An empty set with non-empty
	 * subs gives an empty header.
	 */
	private Message2 buildSubscribe(String ... subs) {
	
		if (subscriptions == null) {
			return null;
		}
		
		StringBuilder currentSubscription = new StringBuilder();
		
		if(subs == null) {
		    subscriptions.clear();
		    return null;
		}

	    
		if(!subscriptions.isEmpty()) {
			
			if(subs.length > 0) {
			
				for (String sub : subs) {
					subscriptions.add(sub);
				}
			}
			
			for(Iterator<String> i = subscriptions.iterator(); i.hasNext();) {
				String s = i.next();
				currentSubscription.append(s);
				if (i.hasNext())
					currentSubscription.append(",");
			}
		}

		
		if(subs.length == 0)
		{
			return null;
		}
		Message2 ret = Message2.request("SUBSCRIBE", "");
		ret.addHeader("Subscriptions", currentSubscription.toString());
		ret.addHeader("Subscription-Type", "Push");
		
		return ret;
	}
	
	/**
	 * Adds at most caps[0] to the set and lists the whole set in the Caps header; a null or empty
	 * set gives null even when caps is given. Example: {x} with caps (y, z) gives Caps x,y in set
	 * order.
	 */
	private Message2 buildPublishCaps(String ... caps) {
		if (capabilities == null || capabilities.isEmpty()) {
			return null;
		}
		if(caps.length > 0) {
			capabilities.add(caps[0]);
		}
		
		StringBuilder currentCaps = new StringBuilder();
		
		for(Iterator<String> i = capabilities.iterator(); i.hasNext();) {
			String cap = i.next();
			currentCaps.append(cap);
			if (i.hasNext())
				currentCaps.append(",");
		}
		
		Message2 ret = Message2.request("PUBLISH-CAPS", "");
		ret.addHeader("Caps", currentCaps.toString());
		
		return ret;
	}
	
	/**
	 * The flag is stored before the callbacks, so listeners already see the new state. The
	 * copy-on-write set lets callbacks add or remove listeners during the loop.
	 */
	private void notifyListeners(boolean suspended) {	
		this.suspended = suspended;
		for(EventChannelListener l:listeners) {
			if(this.suspended) {
				l.onDisconnected();
			} else {
				l.onConnected();
			}
		}
	}
	
	/**
	 * Empties pendingRequests, although threads already running carry on. It clears suspended
	 * before the forced poll, since triggerLongPoll returns at once while suspended.
	 */
	public void reconnect() {
		
		Logger2.debug("eventchannel","reconnect");
		
		while(!pendingRequests.isEmpty()) {
			try {
				pendingRequests.removeFirst();
			} catch(NoSuchElementException ne) {
				
			}
			
		}
		notifyListeners(false);
		
		triggerLongPoll(true);
	}
	
	public String getConnectionId() {
		return connectionId;
	}
	
    /**
     * Only a live channel is moved to suspended; a suspended one is left as it is.
     */
    public void onNetworkAvailable(EventChannel2 config) {
    	if(!suspended) {
        	disconnect();
        }
    }
	
	/**
	 * With channelHandler gone, connected polls send HTTP again, and RESPONSE, ACK and EVENT
	 * messages leave the queue once sent.
	 */
	private void disconnect() {
		channelHandler = null;
		notifyListeners(true);
	}
	
	/**
	 * force lets a poll start while others are pending. Without it, a pending request makes queued
	 * messages wait until that request finishes and triggers the next poll.
	 */
	private void triggerLongPoll(boolean force) {
		Logger2.debug("eventchannel","Entering TriggerLong Poll " + this);
		
		if(suspended) { return; }
		
		Logger2.debug("eventchannel","Triggered Long Poll : " + pendingRequests.isEmpty());

		if (!pendingRequests.isEmpty() && !force)
			return; // already waiting, this will implicitly wait for any
					// pending notifications
		
		while(pendingRequests.size() > 20) {
			// Cuts the deque to 20 entries from the oldest end; dropping an entry does not stop
			// its thread.
			try {
				pendingRequests.removeFirst();
			} catch(NoSuchElementException ne) {
				
			}
			
		}
		
		// Example: baseUrl /ch, token T, no connection id and device D give /ch?t=T&device=D; once
		// connected, &id= replaces &device=.
		String url = baseUrl + "?t=" + this.token;
		if (connectionId != null) {
			url += "&id=" + connectionId;
		} else if (deviceId != null) {
			url += "&device=" + deviceId;
		}
		try {
			// Unconnected polls time out after 10 s, then 20 s, 30 s and so on as pollAttempts
			// grows; connected polls wait expiresSeconds, 1560 s by default.
			final HttpRequest request = new HttpRequest(url, null, pollAttempts*10000);

			if (this.connectionId == null) {			
				request.setTimeout(pollAttempts*10000);
				pollAttempts = pollAttempts + 1;
			} else {
				request.setTimeout(expiresSeconds * 1000);
			}
			
			StringBuilder sending = new StringBuilder();
			
			
			if (connectionId != null) {				
				Date now = new Date();
				Iterator<Message2> iter = sendQueue.iterator();				
				while(iter.hasNext()) {
					// Requests and reliable responses stay queued and are resent every 15 seconds;
					// other messages are sent once and dropped from the queue.
					Message2 message = iter.next();
					message.getCallId();					
					switch(message.getType()) {
					case RESPONSE:
					case ACK:
					case EVENT:
						sending.append(message.toString());
						// While a channel handler is set, these messages stay queued and go out
						// again on each later poll.
						if (channelHandler == null) {
							iter.remove();
						}
						break;
					case REQUEST:
					case RELIABLE_RESPONSE:
						// Example: a request stamped at 0 s is skipped by a poll at 10 s and is
						// resent and restamped by a poll at 16 s.
						if(  message.getTimestamp() == null 
						  || now.getTime()-message.getTimestamp().getTime() > 15000 ) {
							message.setTimestamp(now);
							sending.append(message.toString());
						}
						break;
					}					
				}
			} else {
			    // Setup messages go to the queue head and into this body. Called with no
			    // arguments, buildSubscribe always returns null here because subs is empty.
			    Message2 caps = buildPublishCaps();
			    if (caps != null) {
			    	sendQueue.addFirst(caps);
			    	sending.append(caps.toString());
			    	caps.getCallId();	
			    }
			
				Message2 subscribe = buildSubscribe();
			    if (subscribe != null) {
			    	sendQueue.addFirst(subscribe);
			    	sending.append(subscribe.toString());
			    	subscribe.getCallId();				    	
			    }				    
			}

			// The content type header is added only when there is a body to send.
			if( sending.length() > 0) {
				request.addHeader("Content-Type", "application/x-evrizo-data-channel");
			}
			
			Runnable runnable;
			try {
                // With both a connection id and a handler, the handler gets an empty Event and no
                // HTTP request is made. So nothing is added to pendingRequests and no further poll
                // is scheduled from here.
                if(connectionId != null && channelHandler != null) {
					Logger2.debug("eventchannel","CONFIRMING server connection");

					channelHandler.onEvent(new EventHandler.Event() {});
					
                } else {
					String sendMsg = sending.toString();
                	
					Logger2.debug("eventchannel","SENDING:\r\n" + sendMsg);

					request.setBody(sendMsg.getBytes(),
			 					     "application/x-evrizo-data-channel");
					
					runnable = new Runnable() {
						public void run() {
							try {
								// The blocking PUT runs on the new thread, and each outcome below
								// decides whether to poll again.
								HttpResponse response = HttpClient.getInstance()
										.put(request);
								
								pendingRequests.remove(request);
								
								int responseCode = response.getStatusCode();
								Logger2.error("eventchannel", "" + responseCode);

								if(responseCode == 410) {
									//
									//if the connection has already changed, then the connection is still
									//active and previous connection is expired. No need to reconnect
									//
									try {
										// String.contains(null) throws NullPointerException, which
										// is caught below, so a 410 while connectionId is null
										// ends this poll without reconnecting.
										if(!request.getUrl().toString().contains(connectionId) ){
											return;
										}
										connectionId = null;
										if(!shouldGiveUp()) {
											reconnect();
										}
										
									} catch(NullPointerException e) {
										
									}
								} else if (responseCode > 200) {
									// Every status above 200, other 2xx codes included, counts as
									// a failure here.
									Logger2.debug(
											"eventchannel",
											"Failed to connect: "
													+ response.getStatusCode()
													+ " "
													+ response.getStatusMessage());
									if(!shouldGiveUp()) {
										triggerLongPoll(false);
									}
								} else {
									try {
										// All parsed messages are handled before the next poll, so
										// replies that handleIncoming queues go out with that
										// poll.
										Message2[] messages = Message2
												.parse(response.readBody()).toArray(new Message2[0]);
										for (Message2 message : messages) {
											handleIncoming(message);
										}
									} catch (IOException ie) {
										Logger2.error("eventchannel", ie.getMessage());
									}
									triggerLongPoll(false); // keep looking for
															// notifications
								}
								

							} catch (IOException ie) {
								pendingRequests.remove(request);
								ie.printStackTrace();
								Logger2.error("eventchannel", ie.getMessage());
								// SocketTimeoutException is not a SocketException, so timeouts
								// take this branch and poll again at once.
								if(ie instanceof SocketTimeoutException)
								{
									triggerLongPoll(false);
								}
								else if(ie instanceof SSLException || (ie != null && ie.getMessage() != null && ie.getMessage().contains("SSL")))
								{
									// A one-shot Timer that retries after 15000 ms and then
									// cancels itself so its thread ends.
									final Timer t = new Timer();
						
									t.schedule(new TimerTask(){
							
										@Override
										public void run() {
											triggerLongPoll(false);
											t.cancel();
										}
									}, 15000);
								}
								else if( ie instanceof SocketException){
									// A SocketException marks the channel suspended, so polling
									// stops until reconnect(); other IOExceptions end without
									// starting a new poll.
									notifyListeners(true);
									return;

								}
							}
						}
					};

					// Registered before the thread starts, so a concurrent non-forced trigger sees
					// a poll pending and the thread's remove finds the entry.
					pendingRequests.addLast(request);

					new Thread(runnable).start();
                }
			} catch(Exception ex) {
				Logger2.error("eventchannel","triggerLongPoll exception: " + ex.getMessage());
            }
			
		} catch (MalformedURLException me) {
			me.printStackTrace();
		}
		
	}
	
	/**
	 * Forces a new poll even when one is pending.
	 */
	public void send(Message2 message) {		
		sendAndPoll(message, true);
	}
	
	/**
	 * poll is passed as the force flag: with false, the message waits in the queue for the next
	 * poll whenever a request is already pending.
	 */
	public void sendAndPoll(Message2 message, boolean poll) {
		enqueue(message);
		triggerLongPoll(poll);
	}
	
	private void enqueue(Message2 message) {
		Logger2.debug("eventchannel","PLACED IN SEND QUEUE:\r\n" + message);

		sendQueue.addLast(message);
	}
	
	/**
	 * Removes every queued message of the given type whose call id matches.
	 */
	private void removeQueued(Message2.MessageType msgType, String callId) {
		Iterator<Message2> iter = sendQueue.iterator();
		while(iter.hasNext()) {
			Message2 message = iter.next();
			if (message.getType() == msgType && callId.equals(message.getCallId())) {
				iter.remove();
			}
		}
	}
	
	private void handleIncoming(Message2 message) {
		Logger2.debug("eventchannel","RECEIVED:\r\n" + message);

		// CONNECTED is handled before the type switch: it stores the connection id, resets the
		// timeout growth and takes the poll timeout from Expires.
		if ("CONNECTED".equals(message.getMethod())) {
			notifyListeners(false);
			connectionId = message.getTarget();
			pollAttempts = 1;
			expiresSeconds = message.getIntHeader("Expires");
			return;
		}
		
		switch(message.getType()) {
		case EVENT:
			dispatchEvent(message);
			break;
		case REQUEST:
			// Listeners see the request together with the 200 Ok reply, which is then queued for
			// the next poll.
			Message2 response = Message2.response(message, 200, "Ok");
			dispatchRequestResponse(message, response);
			enqueue(response);
			break;
		case RELIABLE_RESPONSE:
			// A reliable response settles the queued request and needs an acknowledgement, so an
			// ACK is queued before dispatch.
			removeQueued(Message2.MessageType.REQUEST, message.getCallId());
			enqueue(Message2.ack(message));
			dispatchResponse(message);
			break;
		case RESPONSE:
			removeQueued(Message2.MessageType.REQUEST, message.getCallId());
			dispatchResponse(message);
			break;
		case ACK:
			// An ACK stops the resending of the queued reliable response with the same call id.
			removeQueued(Message2.MessageType.RELIABLE_RESPONSE, message.getCallId());
			break;
		}
		
	}
	
	/**
	 * Listeners whose isActive() returns true are treated as one-shot: they are gathered here and
	 * removed after dispatch, and the list is created only on first need.
	 */
	private Collection<EventChannelListener> collectActive(EventChannelListener listener, Collection<EventChannelListener> toRemove) {
		if (listener.isActive()) {
			if (toRemove == null) {
				toRemove = new ArrayList<EventChannelListener>(1);
			}
			toRemove.add(listener);
		}
		return toRemove;
	}
	
	private void removeListeners(Collection<EventChannelListener> toRemove) {
		if (toRemove == null) {
			return;
		}
		
		for (EventChannelListener listener : toRemove) {
			removeListener(listener);
		}
	}
	
	/**
	 * Removal waits until the loop ends. All three dispatch methods share this shape and differ
	 * only in the message matched and the callback run.
	 */
	private void dispatchResponse(Message2 msg) {
		Collection<EventChannelListener> toRemove = null;
		for (EventChannelListener listener : listeners) {
			if (listener.getFilter().matches(msg)) {
				listener.onEventReceived(msg);
				toRemove = collectActive(listener, toRemove);
			}
		}
		removeListeners(toRemove);
	}
	
	private void dispatchRequestResponse(Message2 request, Message2 response) {
		Collection<EventChannelListener> toRemove = null;
		for (EventChannelListener listener : listeners) {
			if (listener.getFilter().matches(request)) {
				listener.onEventResponse(request, response);
				toRemove = collectActive(listener, toRemove);
			}
		}
		removeListeners(toRemove);
	}

	private void dispatchEvent(Message2 event) {
		Collection<EventChannelListener> toRemove = null;
		for (EventChannelListener listener : listeners) {
			if (listener.getFilter().matches(event)) {
				listener.onEventDelivered(event);
				toRemove = collectActive(listener, toRemove);
			}
		}
		removeListeners(toRemove);
	}
	
	/**
	 * Sends one PUT carrying either a capabilities message, when config has topics, or a
	 * subscription message. Returns that message's call id, or null when no message was built or
	 * setup threw.
	 */
	private String publishAndSubscribe(final EventChannel2 config) {
	
		// Unlike triggerLongPoll, this URL carries both id and device when both are known.
		String url = baseUrl + "?t=" + this.token + (connectionId != null ? "&id=" + connectionId : "") + (deviceId != null ? "&device=" + deviceId : "");
		
		try {
			final HttpRequest request = new HttpRequest(url, null, 10000);
				
			final Message2 message;
			if (config.getTopics() != null) {
				message = buildPublishCaps(config.getTopics().toArray(new String[config.getTopics().size()]));
			} else {
				message = buildSubscribe(config.getExcludedTopics() != null ? config.getExcludedTopics().toArray(new String[config.getExcludedTopics().size()]) : null);				
			}
			
			// With nothing to send, the channel is moved to suspended through onNetworkAvailable.
			if(message==null) {
				onNetworkAvailable(config);	
				return null;
			}
			
			sendQueue.addFirst(message);
			StringBuilder sending = new StringBuilder(message.toString());
	
			Runnable runnable;
			

			request.addHeader("Content-Type", "application/x-evrizo-data-channel");
			
			try {
				String sendMsg = sending.toString();
            	
				Logger2.debug("eventchannel","SENDING:\r\n" + sendMsg);

				request.setBody(sendMsg.getBytes(),
		 					     "application/x-evrizo-data-channel");
				
				runnable = new Runnable() {
					public void run() {
						try {
							HttpResponse response = HttpClient.getInstance()
									.put(request);
							
							pendingRequests.remove(request);
							
							int responseCode = response.getStatusCode();
							// The 410 branch checks connectionId for null first, so a 410 while
							// unconnected does nothing; otherwise it resets only when the current
							// id appears in the request URL.
							if(responseCode == 410) {
								//
								//if the connection has already changed, then the connection is still
								//active and previous connection is expired. No need to reconnect
								//
								if(connectionId != null && request.getUrl().toString().contains(connectionId) ) {
									connectionId = null;
									if(!shouldGiveUp()) {
										reconnect();
									}
								}
							} else if (responseCode > 200) {
								Logger2.debug(
										"eventchannel",
										"Failed to connect: "
												+ response.getStatusCode()
												+ " "
												+ response.getStatusMessage());
								if(!shouldGiveUp()) {
									triggerLongPoll(false);
								}
							} else {
								try {
									Message2[] messages = Message2
											.parse(response.readBody()).toArray(new Message2[0]);
									for (Message2 message : messages) {
										handleIncoming(message);
									}
								} catch (IOException ie) {
									Logger2.error("eventchannel", ie.getMessage());
								}
								triggerLongPoll(false); // keep looking for
														// notifications
							}
							

						} catch (IOException ie) {
							pendingRequests.remove(request);
							ie.printStackTrace();
							Logger2.error("eventchannel", ie.getMessage());
							if(ie instanceof SocketTimeoutException)
							{
								triggerLongPoll(false);
							}
							else if(ie instanceof SSLException || (ie != null && ie.getMessage() != null && ie.getMessage().contains("SSL")))
							{
								final Timer t = new Timer();
					
								t.schedule(new TimerTask(){
						
									@Override
									public void run() {
										triggerLongPoll(false);
										t.cancel();
									}
								}, 15000);
							}
							else if( ie instanceof SocketException){
								notifyListeners(true);
								return;

							}
						}
					}
				};

				if (pendingRequests.isEmpty()) {
					pendingRequests.addLast(request);
				}

				new Thread(runnable).start();
			}
			catch(Exception ex) {
				return null;
			}
			// publishCaps' listener matches replies by this call id.
			return message.getCallId();
		} catch (MalformedURLException me) {
			me.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same as create(config, null).
	 */
	public static EventChannel create(EventChannel2 config) {
		return create(config, null);
	}
	
	public static EventChannel create(EventChannel2 config, VoidCallback callback) {
		EventChannel channel = new EventChannel(config.getPath(),config.getToken(), config
				.getTicket(), config.getTopics(), config.getExcludedTopics(), config.getListener()); 
		// Publishes when the channel's capabilities lack a requested topic. Otherwise, excluded
		// topics whose count differs from the subscription set (empty at first) replace that set
		// and are sent. subscriptions is non-null whenever excluded topics are, because the
		// constructor creates it from the same value.
		if (config.getTopics() != null && !channel.capabilities.containsAll(config.getTopics())) {
			channel.publishCaps(config, callback);
		}
		else if(config.getExcludedTopics() != null)
		{
			if(config.getExcludedTopics().size() != channel.subscriptions.size())
			{
				channel.setSubscriptions(config.getExcludedTopics());
				channel.publishCaps(config, callback);
			}
		}
		
		return channel;
	}
	
	/**
	 * The listener matches only the reply carrying this call id and, being active, is removed
	 * after it. Success is reported as onError(null), to a callback that create() was given.
	 */
	private void publishCaps(EventChannel2 config, VoidCallback callback) {

		// url holds the call id that publishAndSubscribe returns, or null when nothing was sent.
		String url = publishAndSubscribe(config);
		final VoidCallback fcallback = callback;
		if (url != null) {
			addListener(new EventChannelListener() {
				@Override
				public void onEventReceived(Message2 msg) {
					if (fcallback != null)
						fcallback.onError(null);
				}

				@Override
				public void onEventResponse(Message2 request, Message2 response)
				{
				}

				@Override
				public void onEventDelivered(Message2 msg) {
				}

				@Override
				public boolean isActive() {
					return true;
				}

				@Override
				public EventFilter getFilter() {
					
					return new EventFilter() {
						
						@Override
						public boolean matches(Message2 event) {
							return url.equals(event.getCallId());
						}
					};
				}

				@Override
				public void onConnected() {				
				}

				@Override
				public void onDisconnected() {
				}
			});
		} else {
			// Failure reaches the callback as a non-null Exception.
			callback.onError(new Exception(
					"Failed to publish caps or setup subscriptions"));
		}		
	}
	/**
	 * Copies the exclusions into a new set, so later merges in buildSubscribe leave the caller's
	 * collection unchanged.
	 */
	private void setSubscriptions(Collection<String> exclusions)
	{
		subscriptions = new HashSet<String>(exclusions); 
	}



	
	/**
	 * Counts failures in a window of retryDelay ms that starts at the first failure. Example with
	 * the defaults: calls 1 to 10 within 10 s raise retryCount to 10 and return false, and an 11th
	 * call in that window returns true and resets. A call made after 10 s have passed resets the
	 * count and returns false without counting itself.
	 */
	private boolean shouldGiveUp() {
		if(retryCount == 0) {
			retryWindowStart = System.currentTimeMillis();
		}
		if(retryWindowStart >= System.currentTimeMillis() - retryDelay) {
			if(retryCount >= maxRetries){
				retryCount = 0;
				retryWindowStart = 0;
				return true;
			}
		}
		
		if(retryWindowStart <= System.currentTimeMillis() - retryDelay) {
			retryCount = 0;
			retryWindowStart = 0;
			return false;
		}
			
		if(retryCount > maxRetries) {
			return true;
		}
		
		retryCount++;
		
		return false;
	}
}
