package com.bridalia.tilawahquran.playback;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a bound service hands to its clients: it gives them the service itself.
 */
public class ServiceBinder extends Binder {

	/**
	 * The service that this binder belongs to.
	 */
	private final Service service;

	/**
	 * Constructor for the ServiceBinder.
	 * 
	 * @param service the service that the clients bind to
	 */
	public ServiceBinder(Service service) {
		super();
		this.service = service;
	}

	/**
	 * Returns the service that this binder belongs to.
	 */
	public Service getService() {
		return this.service;
	}
}
