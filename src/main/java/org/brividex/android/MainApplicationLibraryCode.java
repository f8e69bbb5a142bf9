/*
 * Sets up shared state at startup. It builds a Gson that honours only @Expose fields, installs a
 * process-wide Picasso built on the application context, marks the dialog helper configured, and
 * queues logback warnings on the file appender. The four methods do not call one another. Each
 * writes state that other code reads later: gson, the Picasso singleton, the DialogHelper statics
 * or the appender's status.
 */
package org.brividex.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import app.ui.DialogHelper;
import ch.qos.logback.core.FileAppender;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.ToNumberStrategy;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.sql.SqlTypesSupport;
import com.squareup.picasso.Dispatcher;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoExecutorService;
import com.squareup.picasso.Stats;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Library code that R8 merged into MainApplication
 * (Gson GsonBuilder.create internals, Picasso.Builder.build internals, dialog library config, logback OutputStreamAppender.setLayout warnings);
 * kept out of the build: it does not compile against the public library API.
 */
final class MainApplicationLibraryCode {
    /**
     * Assembles a Gson with no custom adapters registered and stores it in gson.
     */
    void gsonBuilderInternals() {
        Excluder defaultExcluder = Excluder.DEFAULT;
        LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
        // All the collections start empty, so no type adapters, instance creators or reflection
        // filters are added.
        HashMap instanceCreators = new HashMap<>();
        ArrayList factories = new ArrayList<>();
        ArrayList hierarchyFactories = new ArrayList<>();
        ToNumberStrategy objectToNumberStrategy = Gson.DEFAULT_OBJECT_TO_NUMBER_STRATEGY;
        ToNumberStrategy numberToNumberStrategy = Gson.DEFAULT_NUMBER_TO_NUMBER_STRATEGY;
        LinkedList reflectionFilters = new LinkedList<>();
        Excluder excluder = defaultExcluder.clone();
        // With requireExpose on, Gson skips any field lacking @Expose when reading and writing,
        // which is why the config models carry it on every field.
        excluder.requireExpose = true;
        int factoriesSize = factories.size();
        int capacity = hierarchyFactories.size() + factoriesSize + 3;
        ArrayList allFactories = new ArrayList<>(capacity);
        allFactories.addAll(factories);
        // Reversing gives later-registered factories priority, as GsonBuilder does. Both source
        // lists are empty here, so allFactories stays empty (capacity 0 + 0 + 3).
        Collections.reverse(allFactories);
        ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        allFactories.addAll(reversedHierarchyFactories);
        boolean sqlTypesSupported = SqlTypesSupport.SUPPORTS_SQL_TYPES;
        // Copies are handed over, so the new Gson does not share these lists.
        HashMap instanceCreatorsCopy = new HashMap<>(instanceCreators);
        ArrayList factoriesCopy = new ArrayList<>(factories);
        ArrayList hierarchyFactoriesCopy = new ArrayList<>(hierarchyFactories);
        ArrayList reflectionFiltersCopy = new ArrayList<>(reflectionFilters);
        gson = new Gson(excluder, fieldNamingPolicy, instanceCreatorsCopy, false, true, true, true,
                longSerializationPolicy, factoriesCopy, hierarchyFactoriesCopy, allFactories,
                objectToNumberStrategy, numberToNumberStrategy, reflectionFiltersCopy);
    }

    /**
     * Builds Picasso from its default parts and installs it as the process-wide instance.
     */
    void picassoBuilderInternals() {
        Context picassoContext = context;
        // context was assigned at the start of onCreate, so this fires only if
        // getApplicationContext returned null.
        if (picassoContext == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Every part gets the application context, so the image loader holds no activity.
        Context applicationContext = picassoContext.getApplicationContext();
        OkHttp3Downloader downloader = new OkHttp3Downloader(applicationContext);
        LruCache cache = new LruCache(applicationContext);
        PicassoExecutorService service = new PicassoExecutorService();
        Picasso.RequestTransformer transformer = Picasso.RequestTransformer.IDENTITY;
        // Stats keeps a reference to the same cache that the dispatcher and Picasso use.
        Stats stats = new Stats(cache);
        Handler handler = Picasso.HANDLER;
        // The dispatcher posts results through Picasso.HANDLER, which Picasso itself also uses.
        Dispatcher dispatcher = new Dispatcher(applicationContext, service, handler, downloader, cache, stats);
        // Picasso lets the singleton be set only once. A second call throws IllegalStateException,
        // as does a call made after the default instance exists.
        Picasso.setSingletonInstance(new Picasso(applicationContext, dispatcher, cache, transformer, stats));
    }

    /**
     * Reads the three DialogHelper settings and writes them back as they are, so the only change
     * is configured becoming true.
     */
    void dialogConfig() {
        // set dialog config of app
        Typeface typeface = DialogHelper.typeface;
        int textSize = DialogHelper.textSize;
        boolean enabled = DialogHelper.enabled;
        DialogHelper.typeface = typeface;
        DialogHelper.textSize = textSize;
        DialogHelper.enabled = enabled;
        DialogHelper.configured = true;
    }

    /**
     * Adds three warnings, in this order, to the appender's status; nothing is thrown.
     */
    void layoutWarnings() {
        fileAppender.addWarn("This appender no longer admits a layout as a sub-component, set an encoder instead.");
        fileAppender.addWarn("To ensure compatibility, wrapping your layout in LayoutWrappingEncoder.");
        fileAppender.addWarn("See also http://logback.qos.ch/codes.html#layoutInsteadOfEncoder for details");
    }
}
