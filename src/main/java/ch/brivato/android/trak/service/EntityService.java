package ch.brivato.android.trak.service;

import android.util.Log;

import ch.brivato.android.core.service.AbstractService;
import ch.brivato.cplib.persistence.entity.EntityObject;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for services that read and write EntityObject rows through one RuntimeExceptionDao per
 * entity class. Those DAOs throw unchecked exceptions instead of SQLException.
 */
public abstract class EntityService extends AbstractService {

	/**
	 * Filled lazily by getDao, one entry per entity class. Entries are never removed.
	 */
	private Map<Class<?>, RuntimeExceptionDao<EntityObject, Integer>> daos = new HashMap<Class<?>, RuntimeExceptionDao<EntityObject,Integer>>();
	
	/**
	 * Returns all entities of the given class
	 * 
	 * @param clazz
	 *            the entity class
	 * @return all entities of the given class
	 */
	protected List<EntityObject> findAll(Class<?> clazz) {
		Log.d(getClass().getName(), "findAll for class: " + clazz);
		RuntimeExceptionDao<EntityObject, Integer> dao = getDao(clazz);
		return dao.queryForAll();
	}

	/**
	 * Gets the first entity matching the condition
	 * 
	 * @param clazz
	 *            the entity class
	 * @param name
	 *            the property name
	 * @param value
	 *            the property value
	 * @return the first entity matching the condition
	 */
	protected EntityObject findSingle(Class<?> clazz, String name, String value) {
		// One condition is wrapped as a one-entry map so it goes through the same query path.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(name, value);
		return findSingle(clazz, parameters);
	}

	/**
	 * Gets the first entity matching the conditions
	 * 
	 * @param clazz
	 *            the entity class
	 * @param parameters
	 *            the parameters used to determine the matches
	 * @return the first entity matching the conditions
	 */
	protected EntityObject findSingle(Class<?> clazz, Map<String, String> parameters) {
		// At most one row is fetched. No ordering is set, so which match comes first is up to the
		// database. Returns null when nothing matches.
		List<EntityObject> matches = findAll(clazz, parameters, 1);
		if(matches.size() > 0) {
			return matches.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Gets all entities matching the condition
	 * 
	 * @param clazz
	 *            the entity class
	 * @param name
	 *            the property name
	 * @param value
	 *            the property value
	 * @return all entities matching the condition
	 */
	protected List<EntityObject> findAll(Class<?> clazz, String name, String value) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(name, value);
		return findAll(clazz, parameters, 0);
	}

	/**
	 * Gets all entities matching the conditions
	 * 
	 * @param clazz
	 * @param parameters
	 * @return all entities matching the conditions
	 */
	protected List<EntityObject> findAll(Class<?> clazz, Map<String, String> parameters) {
		return findAll(clazz, parameters, 0);
	}

	/**
	 * Gets all entities matching the conditions
	 * 
	 * @param clazz
	 * @param parameters
	 * @param limit
	 * @return all entities matching the conditions
	 */
	protected List<EntityObject> findAll(Class<?> clazz, Map<String, String> parameters, long limit) {
		Log.d(getClass().getName(), "findAll for class: " + clazz + ", conditions: " + parameters + ", limit: " + limit);

		List<EntityObject> matches;
		try {
			// Each map entry becomes an equality test, and the tests are joined with AND. An empty
			// map adds no WHERE clause, so every row is returned up to the limit.
			QueryBuilder<EntityObject, Integer> builder = getDao(clazz).queryBuilder();
			if (limit > 0) {
				builder.limit(limit);
			}
			Where<EntityObject, Integer> where = null;
			for (String param : parameters.keySet()) {
				if (where == null) {
					where = builder.where().eq(param, parameters.get(param));
				} else {
					where.and().eq(param, parameters.get(param));
				}
			}
			matches = builder.query();
		} catch (SQLException e) {
			// The checked exception is rethrown unchecked to match the RuntimeExceptionDao methods
			// used elsewhere in this class.
			throw new RuntimeException(e);
		}

		return matches;
	}

	/**
	 * Updates a item
	 * 
	 * @param item
	 *            the item to update
	 * @return the updated item
	 */
	protected EntityObject update(EntityObject item) {
		Log.d(getClass().getName(), "Update model: " + item);
		// An id of 0 marks an entity that is not stored yet, so it is inserted. Any other id
		// updates the existing row. The same instance is returned in both cases.
		if (item.getId() == 0) {
			getDao(item.getClass()).create(item);
		} else {
			getDao(item.getClass()).update(item);
		}
		return item;
	}

	/**
	 * Delete item
	 * 
	 * @param item
	 *            the item to delete
	 */
	protected void delete(EntityObject item) {
		Log.d(getClass().getName(), "Delete model: " + item);
		// Any count other than 1 is a failure, whether no row was removed or more than one was.
		int count = getDao(item.getClass()).delete(item);
		if (count != 1) {
			throw new RuntimeException("Not deleted " + item);
		}
	}

	/**
	 * Deletes all items
	 * 
	 * @param items
	 *            the items to delete
	 */
	protected void deleteAll(Collection<? extends EntityObject> items) {
		// Stops at the first delete that throws. Items before it have already been deleted.
		for (EntityObject eo : items) {
			delete(eo);
		}
	}

	/**
	 * Returns the DAO for the Class
	 * 
	 * @param clazz
	 *            the class
	 * @return the DAO for the Class
	 */
	public RuntimeExceptionDao getDao(Class<?> clazz) {
		// Unchecked: the helper hands back a raw DAO
		if (daos.get(clazz) == null) {
			// A DAO is only cached when the helper returns one. A null means the class is not
			// known and becomes an exception, so later calls ask the helper again.
			RuntimeExceptionDao dao = getHelper().getRuntimeExceptionDao(clazz);
			if(dao == null) {
				throw new RuntimeException("Unknown domain class: " + clazz.getName());
			}
			daos.put(clazz, dao);
		} 
		return daos.get(clazz);
	}
}
