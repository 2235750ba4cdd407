/*
 * Chooses the IDependencyInfo that BaseDependencyInfo delegates to, once, and caches it in a
 * static field; the synchronized method keeps concurrent first calls to a single instance. It
 * probes for a WebLogic marker class and then a JBoss marker class, lets system properties name
 * the class to load, and falls back to ThreadLocalDependencyInfo when nothing was chosen.
 */
package com.raldevik.nanoagent.dependency.util;

/**
 * The DependencyInfoFactory is used to retrieve the singleton
 * dependencyInfo implementation.
 *
 */
public final class DependencyInfoFactory
{
	private static IDependencyInfo dependencyInfo = null;
	private static boolean debugMode = "true".equalsIgnoreCase(System.getProperty("ap.nano.debugDependencyInfo", "false"));

	/**
	 * Parsed with Boolean.valueOf, so only a case-insensitive "true" selects the inheritable
	 * classes.
	 */
	private static String asyncEnableProp = System.getProperty("com.raldevik.nanoagent.jaxws.ENABLE_ASYNC", "false");


	private DependencyInfoFactory() {}

	synchronized public static IDependencyInfo getDependencyInfo()
	{
		if (dependencyInfo == null)
		{
			// check if this is weblogic
			try
			{
				// ClassNotFoundException here means WebLogic is absent and is ignored; a failure
				// loading the chosen class is printed and leaves dependencyInfo null.
				Class.forName("weblogic.workarea.WorkContext");
				try
				{
					String diClassName = Boolean.valueOf(asyncEnableProp).booleanValue() ?
							"com.raldevik.nanoagent.dependency.util.weblogic.InheritableWL9DependencyInfo" :
							"com.raldevik.nanoagent.dependency.util.weblogic.WL9DependencyInfo";

					// This property overrides the choice whatever the async setting.
					String wl9DependencyInfoClassName =
							System.getProperty(
								"com.raldevik.nanoagent.dependency.util.weblogic.WL9DependencyInfo",
								diClassName
							);
					Class clazz = Class.forName(wl9DependencyInfoClassName);
					dependencyInfo = (IDependencyInfo)clazz.newInstance();
					if (debugMode)
						System.out.println("Using " + wl9DependencyInfoClassName);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			catch(ClassNotFoundException e)
			{
				// indicates that this isn't weblogic
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}

			// check if this is jboss
			try
			{
				// Runs even if the WebLogic branch already chose, so a non-null JBoss choice
				// replaces it.
				Class.forName("org.jboss.Main");
				try
				{
					String diClassName = Boolean.valueOf(asyncEnableProp).booleanValue() ?
							"com.raldevik.nanoagent.dependency.util.InheritableDependencyInfo" :
							null;

					// With neither the async flag nor an override, this is null and nothing loads.
					String JBossDependencyInfoClassName =
						System.getProperty(
							"com.raldevik.nanoagent.dependency.util.InheritableDependencyInfo",
							diClassName
						);

					if (JBossDependencyInfoClassName != null) {
						Class clazz = Class.forName(JBossDependencyInfoClassName);
						dependencyInfo = (IDependencyInfo)clazz.newInstance();
						if (debugMode)
							System.out.println("Using " + JBossDependencyInfoClassName);
					}

				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			catch(ClassNotFoundException e)
			{
				// indicates that this isn't jboss
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}

			// by default use the thread
			if (dependencyInfo == null)
			{
				dependencyInfo = new ThreadLocalDependencyInfo();

				if (debugMode)
					System.out.println("Using ThreadLocalDependencyInfo");
			}
		}

		return dependencyInfo;
	}
}
