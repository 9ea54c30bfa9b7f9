/*
 * Base for services that share one static registry: each constructed instance registers itself,
 * and notifyStateChanged calls onStateChanged on every other registered instance whose class
 * matches the given type. Each service also reaches an ORMLite helper, either set directly or
 * fetched once from its OrmSpecification.
 */
package ch.brivato.android.core.service;

import ch.brivato.android.core.database.OrmSpecification;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractService {

	public static final String BEAN_ORM_CONFIG = "orm_config";

	public static final String BEAN_ORM_ENTITIES = "orm_entities";

	/**
	 * Static, so one list spans every service instance created in the process.
	 */
	private static final MessageBridge messageBridge = new MessageBridge();

	private OrmSpecification ormSpecification;

	private OrmLiteSqliteOpenHelper helper;

	public AbstractService() {
		messageBridge.register(this);
	}

	public OrmSpecification getOrmSpecification() {
		return ormSpecification;
	}

	public void setOrmSpecification(OrmSpecification ormSpecification) {
		this.ormSpecification = ormSpecification;
	}

	protected OrmLiteSqliteOpenHelper getHelper() {

		// A helper given through setHelper wins; otherwise the specification is asked while none
		// is cached, and null is returned when neither is set.
		if (helper == null && ormSpecification != null) {
			helper = ormSpecification.getHelper();
		}

		return helper;
	}

	public void setHelper(OrmLiteSqliteOpenHelper helper) {
		this.helper = helper;
	}

	public void notifyStateChanged(Class<?> type) {
		messageBridge.notify(this, type);
	}

	/**
	 * Empty hook; subclasses override it to react when another service notifies.
	 */
	protected void onStateChanged(AbstractService source) {

	}

	private static class MessageBridge {

		List<AbstractService> services;

		MessageBridge() {
			services = new ArrayList<AbstractService>();
		}

		void register(AbstractService service) {
			services.add(service);
		}

		void notify(AbstractService source, Class<?> type) {

			for (AbstractService service : services) {
				// Identity comparison skips the sender; isAssignableFrom accepts any service whose
				// class is type or a subclass, so AbstractService.class reaches all others.
				if (service != source && type.isAssignableFrom(service.getClass())) {
					service.onStateChanged(source);
				}
			}

		}

	}

}
