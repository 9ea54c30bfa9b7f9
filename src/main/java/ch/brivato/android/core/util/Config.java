/*
 * Builds objects from an XML resource of bean definitions and hands them out by name. The
 * constructor parses the resource once into BeanDefinitions, each holding a class, a singleton
 * flag, an optional factory method and an ordered list of one-argument method calls. getBean looks
 * up a definition and caches singletons. newInstance creates the object, injects the Context and
 * this Config into aware beans, runs the method calls (which may fetch other beans recursively)
 * and registers any exposed broadcast receiver with the hook. getMethod resolves each call by
 * walking the class and argument hierarchies.
 */
package ch.brivato.android.core.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import ch.brivato.android.core.receiver.AbstractBroadcastReceiver;
import ch.brivato.android.core.receiver.BroadcastReceiverHook;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config implements Resource {

	/**
	 * Maps wrapper classes to primitive types, so a boxed argument such as Integer can match a
	 * method declared with int.
	 */
	private static Map<Class<?>, Class<?>> primitives;
	
	static {
		primitives = new HashMap<Class<?>, Class<?>>();
		primitives.put(Integer.class, Integer.TYPE);
		primitives.put(Long.class, Long.TYPE);
		primitives.put(Double.class, Double.TYPE);
		primitives.put(Float.class, Float.TYPE);
		primitives.put(Short.class, Short.TYPE);
		primitives.put(Byte.class, Byte.TYPE);
		primitives.put(Boolean.class, Boolean.TYPE);
		primitives.put(Character.class, Character.TYPE);
	}
	
	private Context context;

	private Map<String, BeanDefinition> beanDefinition;

	/**
	 * Singleton instances by bean name, created on the first getBean call for that name.
	 */
	private Map<String, Object> singletons;

	private int resourceId;
	
	private BroadcastReceiverHook broadcastReceiverHook;
	
	public Config(int resourceId, Context context) {
		this.resourceId = resourceId;
		this.context = context;

		singletons = new HashMap<String, Object>();
		// singletons and the hook must exist before parseXml, because a factory-method tag
		// referencing a bean calls getBean during parsing, which uses both.
		broadcastReceiverHook = new BroadcastReceiverHook(context);
		beanDefinition = parseXml(resourceId);
	}

	@Override
	public int getResourceId() {
		return resourceId;
	}
	
	protected boolean hasPrimitive(Class<?> clazz) {
		return getPrimitive(clazz) != null;
	}
	
	protected Class<?> getPrimitive(Class<?> clazz) {
		return primitives.get(clazz);
	}
	
	public BroadcastReceiverHook getBroadcastReceiverHook() {
		return broadcastReceiverHook;
	}
	
	/**
	 * Turns the definition's string value into an argument according to valueType, finds a
	 * one-argument method on the bean's class accepting that argument's class, and invokes it on
	 * instance. referencePool holds beans already created in this chain, so references to them
	 * resolve to the same objects instead of new copies.
	 */
	protected Object callMethod(BeanDefinition bean, MethodDefinition methodDefinition, Object instance, Map<String, Object> referencePool) throws Exception {
		Log.d(getClass().getName(), "callMethod");

		Object arg = null;
		Class<?> clazz;

		switch (methodDefinition.valueType) {
		case MethodDefinition.VALUE_TYPE_BEAN:
			arg = getBean(methodDefinition.value, referencePool);
			clazz = arg.getClass();
			break;
		case MethodDefinition.VALUE_TYPE_RESOURCE:
			// Resource values are written as type.name, e.g. "string.title" gives res[0]="string"
			// and res[1]="title", looked up in the app's own package and passed as an int id; a
			// value without a dot makes res[1] throw.
			String[] res = methodDefinition.value.split("\\.");
			arg = context.getResources().getIdentifier(res[1], res[0], context.getPackageName());
			clazz = int.class;
			break;
		case MethodDefinition.VALUE_TYPE_CUSTOM:
			/* invoke static valueOf */
			Method mth = methodDefinition.userType.getMethod("valueOf", String.class);
			// Custom types need a public static valueOf(String); with type java.lang.Integer and
			// value "5" the argument is Integer 5, and getMethod may then also match int.
			arg = mth.invoke(methodDefinition.userType, methodDefinition.value);
			clazz = methodDefinition.userType;
			break;
		default:
			// Plain strings match a method taking String, or a supertype or interface of it such
			// as CharSequence, through getMethod's search.
			arg = methodDefinition.value;
			clazz = arg.getClass();
		}

		Log.d(getClass().getName(), "Call method: " + methodDefinition + ", bean: " + bean + ", instance: " + instance
				+ ", value: " + arg);

		// breakOnFailure is true, so an unmatched method name throws instead of returning null.
		Method m = getMethod(methodDefinition.name, bean.clazz, clazz, true);
		return m.invoke(instance, arg);
	}

	private Map<String, BeanDefinition> parseXml(int resourceId) {

		Map<String, BeanDefinition> ret = new HashMap<String, BeanDefinition>();
		// The field is set before parsing so a factory-method tag can look up a bean defined
		// earlier in the same file.
		this.beanDefinition = ret;
		XmlResourceParser parser = context.getResources().getXml(resourceId);

		try {
			int eventType = parser.next();

			BeanDefinition beanDefinition = null;

			// Each pull event is routed by tag name: a bean start tag opens a definition, method
			// and factory-method start tags attach to it, and the bean end tag closes it, so these
			// tags outside a bean are ignored.
			while (true) {

				if (XmlPullParser.END_DOCUMENT == eventType)
					break;

				if ("bean".equals(parser.getName())) {

					if (XmlPullParser.START_TAG == eventType) {
						// A missing singleton attribute gives Boolean.valueOf(null), which is
						// false.
						beanDefinition = new BeanDefinition(parser.getAttributeValue(null, "name"), Class.forName(
								parser.getAttributeValue(null, "class"), true, getClass().getClassLoader()),
								Boolean.valueOf(parser.getAttributeValue(null, "singleton")));
						// A repeated name replaces the earlier definition in the map.
						ret.put(parser.getAttributeValue(null, "name"), beanDefinition);
						Log.d(getClass().getName(), "Create bean definition: " + beanDefinition);
					} else if (XmlPullParser.END_TAG == eventType) {
						beanDefinition = null;
					}

				} else if (beanDefinition != null && "method".equals(parser.getName())) {

					if (XmlPullParser.START_TAG == eventType) {
						String methodName = parser.getAttributeValue(null, "name");

						String value = parser.getAttributeValue(null, "value");
						// Attribute precedence is value, then bean, then resource; a method tag
						// with none of the three adds nothing.
						if (value == null) {
							String beanRef = parser.getAttributeValue(null, "bean");
							if (beanRef != null) {
								beanDefinition.methods.add(new MethodDefinition(methodName, beanRef,
										MethodDefinition.VALUE_TYPE_BEAN, null));
							} else {
								String resRef = parser.getAttributeValue(null, "resource");
								if (resRef != null)
									beanDefinition.methods.add(new MethodDefinition(methodName, resRef,
											MethodDefinition.VALUE_TYPE_RESOURCE, null));
							}
						} else {
							String userType = parser.getAttributeValue(null, "type");
							if (userType != null) {
								beanDefinition.methods.add(new MethodDefinition(methodName, value,
										MethodDefinition.VALUE_TYPE_CUSTOM, Class.forName(userType)));
							} else {
								beanDefinition.methods.add(new MethodDefinition(methodName, value,
										MethodDefinition.VALUE_TYPE_STRING, null));
							}

						}
					}

				} else if (beanDefinition != null && "factory-method".equals(parser.getName())) {

					if (XmlPullParser.START_TAG == eventType) {
						// A literal value is passed as a String. Otherwise the named bean is
						// created right away, so it must be defined earlier in the file or getBean
						// throws. That one object becomes the argument for every instance this
						// factory creates.
						Object value = parser.getAttributeValue(null, "value");
						if (value == null)
							value = getBean(parser.getAttributeValue(null, "bean"), null);

						// invoke later passes bean.clazz as the target, which Method.invoke
						// ignores for static methods.
						beanDefinition.factoryMethod = getMethod(parser.getAttributeValue(null, "name"), beanDefinition.clazz,
								value.getClass(), true);
						beanDefinition.factoryMethodArg = value;
					}

				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "Error while parsing config", e);
			// Any parse or class-loading error aborts the Config constructor with an unchecked
			// exception; finally still closes the parser.
			throw new RuntimeException(e);
		} finally {
			parser.close();
		}

		return ret;
	}

	/**
	 * Returns a bean instance.
	 */
	public Object getBean(String beanId) {
		return getBean(beanId, null);
	}

	/**
	 * Returns a bean instance.
	 * 
	 * @param depends
	 *            list of beans (eq. resource context) which should not get
	 *            instantiated again
	 */
	public Object getBean(String beanId, Map<String, Object> depends) {
		BeanDefinition bookmark = beanDefinition.get(beanId);

		if (bookmark == null) {
			Log.e(getClass().getName(), "Unknow bean: " + beanId);
			throw new RuntimeException("Unknow bean: " + beanId);
		}

		Object instance;

		if (bookmark.singleton) {

			// Non-singletons get a fresh object on every call; a singleton is created on the first
			// call and the stored one is returned afterwards.
			if (singletons.get(beanId) == null)
				singletons.put(beanId, newInstance(bookmark, depends));

			instance = singletons.get(beanId);
		} else
			instance = newInstance(bookmark, depends);

		return instance;
	}
	
	/**
	 * For each class from clazz up through its superclasses, and each argument class from argument
	 * upward, it tries the exact parameter type, then its primitive, then each implemented
	 * interface recursively. For argument Integer that is (Integer), (int), interfaces such as
	 * Comparable, then (Number) and on up to (Object).
	 */
	protected Method getMethod(String name, Class<?> clazz, Class<?> argument, boolean breakOnFailure) {
		Method m = null;
		
		Class<?> _clazz = clazz;
		while(_clazz != null && m == null) {
			
			Class<?> _arg = argument;
			while(_arg != null && m == null) {
				
				try {
					m = _clazz.getMethod(name, _arg);
				} catch (NoSuchMethodException e) {
					/* failed try second approach */
					if(hasPrimitive(_arg)) {
						try {
							m = _clazz.getMethod(name, getPrimitive(_arg));
						} catch (NoSuchMethodException _e) {
							/* just try third approach */
						}
					}
				}
				
				if(m == null) {
					/* last approach -> look for method which has interface as argument */
					Class<?>[] interfaces = _arg.getInterfaces();
					
					for(Class<?> ifc : interfaces) {
						// breakOnFailure false makes the recursive call return null instead of
						// throwing, so the loop can try the next interface.
						m = getMethod(name, _clazz, ifc, false);
						if(m != null)
							break;
					}
				}
				
				_arg = _arg.getSuperclass();
			}
			
			_clazz = _clazz.getSuperclass();
		}

		if(breakOnFailure && m == null)
			throw new RuntimeException("No method found for name: " + name + ", model: " + clazz.getName() + " arg: " + argument.getName());
		
		return m;
	}

	/**
	 * depends is a per-chain pool of beans under construction. The new object is stored under its
	 * name before its method calls run, so a chain that refers back to this bean receives the same
	 * partly configured object instead of recursing without end.
	 */
	protected Object newInstance(BeanDefinition bean, Map<String, Object> depends) {

		// A top-level call starts a new pool; nested calls return a bean already in the pool.
		if (depends == null)
			depends = new HashMap<String, Object>();
		else {
			Object dependsBean = depends.get(bean.name);
			if (dependsBean != null)
				return dependsBean;
		}

		try {
			Log.d(getClass().getName(), "Create instance for bean definition: " + bean);

			Object ret;
			if (bean.factoryMethod != null) {
				Log.d(getClass().getName(), "Instantiate using factory method: " + bean.factoryMethod + ", argument: " + bean.factoryMethodArg);
				// Factory beans use the argument fixed at parse time; otherwise Class.newInstance
				// needs an accessible no-argument constructor.
				ret = bean.factoryMethod.invoke(bean.clazz, bean.factoryMethodArg);
			} else {
				Log.d(getClass().getName(), "Instantiate using newInstance method");
				ret = bean.clazz.newInstance();
			}

			/* Initialize application context if applicable */
			if (ret instanceof ContextAware) {
				Log.d(getClass().getName(), "Initialize application context of bean: " + ret);
				((ContextAware) ret).setContext(context);
			}

			/* Initialize application config if applicable */
			if (ret instanceof ConfigAware) {
				Log.d(getClass().getName(), "Initialize application config of bean: " + ret);
				((ConfigAware) ret).setConfig(this);
			}

			depends.put(bean.name, ret);
			for (MethodDefinition m : bean.methods)
				callMethod(bean, m, ret, depends);
			
			/* Install broadcast receiver if applicable */
			if (ret instanceof BroadcastReceiverSupport) {
				// The receiver must be an AbstractBroadcastReceiver; otherwise the cast fails and
				// is rethrown below. Each non-singleton creation registers another receiver.
				AbstractBroadcastReceiver br = (AbstractBroadcastReceiver)((BroadcastReceiverSupport<?>)ret).getBroadcastReceiver();
				Log.d(getClass().getName(), "Register broadcast receiver: " + br + " for  bean: " + ret);
				broadcastReceiverHook.addReceiver(br);
			}
			
			return ret;
		} catch (Exception e) {
			Log.e(getClass().getName(), "Bean instantiation failed", e);
			throw new RuntimeException("Bean instantiation failed", e);
		}
	}

	/**
	 * Parsed form of one bean tag; methods keeps tag order, and calls run in that order.
	 */
	class BeanDefinition {

		Class<?> clazz;

		boolean singleton;

		String name;

		List<MethodDefinition> methods;
		
		Method factoryMethod;
		
		Object factoryMethodArg;
		
		BeanDefinition(String name, Class<?> clazz, boolean singleton) {
			this.name = name;
			this.clazz = clazz;
			this.singleton = singleton;
			this.methods = new ArrayList<>();
		}

		@Override
		public String toString() {
			return clazz.getName() + " [Singleton=" + singleton + "]";
		}

	}

	/**
	 * valueType selects the conversion in callMethod; userType is set only for VALUE_TYPE_CUSTOM.
	 */
	class MethodDefinition {

		static final int VALUE_TYPE_STRING = 0;

		static final int VALUE_TYPE_BEAN = 1;

		static final int VALUE_TYPE_RESOURCE = 2;

		static final int VALUE_TYPE_CUSTOM = 99;

		String name;

		String value;

		int valueType;

		Class<?> userType;

		public MethodDefinition(String name, String value, int valueType, Class<?> userType) {
			this.name = name;
			this.value = value;
			this.valueType = valueType;
			this.userType = userType;
		}

		@Override
		public String toString() {
			return name;
		}

	}
}
