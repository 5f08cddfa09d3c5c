package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Stored state: each object lives as JSON in SharedPreferences, and one instance of each class is
 * shared by the whole process, so every screen and MessageController see the same state.
 */
public abstract class SetupObj implements Serializable {
	private static final String PREFS = "SETUP_OBJ";
	private static Context contexto;
	private static final Map<Class<?>, SetupObj> instancias = new HashMap<>();

	protected static synchronized <T extends SetupObj> T carregar(Context context, Class<T> tipo) {
		Context app = context.getApplicationContext();
		if (app != contexto) {
			contexto = app;
			instancias.clear();
		}
		T obj = tipo.cast(instancias.get(tipo));
		if (obj == null) {
			obj = new Gson().fromJson(app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(tipo.getSimpleName(), "{}"), tipo);
			instancias.put(tipo, obj);
		}
		return obj;
	}

	/**
	 * Stores this object. Its state is copied into the shared instance, so whoever holds that
	 * instance sees it.
	 */
	public void salvar(Context context) {
		synchronized (SetupObj.class) {
			SetupObj compartilhado = carregar(context, getClass());
			try {
				for (Field campo : getClass().getDeclaredFields()) {
					if (!Modifier.isStatic(campo.getModifiers())) {
						campo.setAccessible(true);
						campo.set(compartilhado, campo.get(this));
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(getClass().getSimpleName(), new Gson().toJson(this)).commit();
		}
	}
}
