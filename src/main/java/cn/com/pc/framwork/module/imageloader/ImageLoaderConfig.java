/*
 * Carries the options for one image load: how the image is fitted and sized, decode format, load
 * priority, network, memory and cache policies, placeholder and error resource ids, fade and
 * rotation, rounded corners, a download progress listener, and connect, read and write timeouts.
 * The only constructor is private and reads every value from the nested Builder, so instances come
 * from Builder.build after the caller chains the setters it needs. Once built, the outer class's
 * setters can still change any field except the cache policy and the as-bitmap flag, which have no
 * setter here.
 */
package cn.com.pc.framwork.module.imageloader;

import android.graphics.Bitmap;

import com.squareup.okhttp.ProgressResponseListener;

public class ImageLoaderConfig {
    /**
     * These are the allowed values for fixType; the Builder leaves fixType at 0, which matches
     * none of them, until setFixType is called.
     */
    public static final int FIX_TYPE_CENTER_CROP = 1;
    public static final int FIX_TYPE_CENTER_INSIDE = 2;
    public static final int FIX_TYPE_ONLY_SCALE = 3;
    private int fixType;
    private LoadPriority priority;
    private NetworkPolicy networkPolicies;
    /**
     * The array is stored by reference, not copied, by the Builder, the constructor and the setter
     * alike, so later writes to the caller's array show up in this config.
     */
    private MemoryPolicy[] memoryPolicies;
    private Bitmap.Config decodingOptions;
    private ImageTargetSize imageSize;
    private Object tag;
    private int defResId;
    private int errorResId;
    private boolean noFade;
    private float rotateDegrees;
    private ProgressResponseListener progressResponseListener;

    private CachePolicy cachePolicy;
    /**
     * These initial values are always overwritten in the constructor by the Builder's fields, so
     * the Builder's defaults are the ones that take effect.
     */
    private boolean isAsBitmap = false;
    private long connectTimeout = 10;
    private long readTimeout = 10;
    private long writeTimeout = 10;
    private RoundedTransformationBuilder roundedTransformationBuilder;

    public ProgressResponseListener getProgressResponseListener() {
        return progressResponseListener;
    }

    public void setProgressResponseListener(ProgressResponseListener progressResponseListener) {
        this.progressResponseListener = progressResponseListener;
    }

    /**
     * These static accessors return the same values as the public FIX_TYPE constants.
     */
    public static int getFixTypeCenterCrop() {
        return FIX_TYPE_CENTER_CROP;
    }

    public static int getFixTypeCenterInside() {
        return FIX_TYPE_CENTER_INSIDE;
    }

    public static int getFixTypeOnlyScale() {
        return FIX_TYPE_ONLY_SCALE;
    }

    public int getFixType() {
        return fixType;
    }

    public void setFixType(int fixType) {
        this.fixType = fixType;
    }

    public LoadPriority getPriority() {
        return priority;
    }

    public void setPriority(LoadPriority priority) {
        this.priority = priority;
    }

    public NetworkPolicy getNetworkPolicies() {
        return networkPolicies;
    }

    public void setNetworkPolicies(NetworkPolicy networkPolicies) {
        this.networkPolicies = networkPolicies;
    }

    public MemoryPolicy[] getMemoryPolicies() {
        return memoryPolicies;
    }

    public void setMemoryPolicies(MemoryPolicy[] memoryPolicies) {
        this.memoryPolicies = memoryPolicies;
    }

    public Bitmap.Config getDecodingOptions() {
        return decodingOptions;
    }

    public void setDecodingOptions(Bitmap.Config decodingOptions) {
        this.decodingOptions = decodingOptions;
    }

    public ImageTargetSize getImageSize() {
        return imageSize;
    }

    public void setImageSize(ImageTargetSize imageSize) {
        this.imageSize = imageSize;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getDefResId() {
        return defResId;
    }

    public void setDefResId(int defResId) {
        this.defResId = defResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }

    public boolean isNoFade() {
        return noFade;
    }

    public void setNoFade(boolean noFade) {
        this.noFade = noFade;
    }

    public float getRotateDegrees() {
        return rotateDegrees;
    }

    public void setRotateDegrees(float rotateDegrees) {
        this.rotateDegrees = rotateDegrees;
    }

    public RoundedTransformationBuilder getRoundedTransformationBuilder() {
        return roundedTransformationBuilder;
    }

    public void setRoundedTransformationBuilder(RoundedTransformationBuilder roundedTransformationBuilder) {
        this.roundedTransformationBuilder = roundedTransformationBuilder;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    /**
     * Copies each Builder field one by one. References such as the tag, the size object, the
     * policies array and the listeners are shared with the Builder rather than duplicated, so a
     * Builder reused after build passes these same objects to the next config.
     */
    private ImageLoaderConfig(Builder builder) {
        this.priority = builder.priority;
        this.decodingOptions = builder.decodingOptions;
        this.imageSize = builder.imageSize;
        this.tag = builder.tag;
        this.defResId = builder.defResId;
        this.errorResId = builder.errorResId;
        this.noFade = builder.noFade;
        this.fixType = builder.fixType;
        this.networkPolicies = builder.networkPolicies;
        this.memoryPolicies = builder.memoryPolicies;
        this.cachePolicy = builder.cachePolicy;
        this.rotateDegrees = builder.rotateDegrees;
        this.roundedTransformationBuilder = builder.roundedTransformationBuilder;
        this.isAsBitmap = builder.isAsBitmap;
        this.progressResponseListener = builder.progressResponseListener;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }

    /**
     * The Builder leaves priority null unless setLoadPriority is called.
     */
    public enum LoadPriority {
        LOW, NORMAL, HIGH
    }

    public enum NetworkPolicy {
        NO_CACHE, NO_STORE, OFFLINE
    }

    public enum MemoryPolicy {
        NO_CACHE, NO_STORE
    }

    public enum CachePolicy {
        NO_STORE, ALL, SOURCE, RESULT;
    }

    public boolean isAsBitmap() {
        return isAsBitmap;
    }

    /**
     * Collects options through chained setters that each return this builder, then passes them to
     * the private constructor in build. Fields left unset keep the defaults declared below:
     * RGB_565 decoding, no fade, zero rotation and timeouts of 10. Reference fields stay null and
     * resource ids and fixType stay 0.
     */
    public static class Builder {
        private LoadPriority priority;
        private NetworkPolicy networkPolicies;
        private MemoryPolicy[] memoryPolicies;
        private Bitmap.Config decodingOptions = Bitmap.Config.RGB_565;
        private ImageTargetSize imageSize;
        private Object tag;
        private int defResId;
        private int errorResId;
        private int fixType;
        private boolean noFade = false;
        private float rotateDegrees = 0;
        private ProgressResponseListener progressResponseListener;

        private CachePolicy cachePolicy;
        private boolean isAsBitmap;
        private long connectTimeout = 10;
        private long readTimeout = 10;
        private long writeTimeout = 10;
        private RoundedTransformationBuilder roundedTransformationBuilder;

        public Builder setProgressResponseListener(ProgressResponseListener progressResponseListener) {
            this.progressResponseListener = progressResponseListener;
            return this;
        }

        public Builder setRoundedTransformationBuilder(RoundedTransformationBuilder roundedTransformationBuilder) {
            this.roundedTransformationBuilder = roundedTransformationBuilder;
            return this;
        }

        public Builder setRotateDegrees(float rotateDegrees) {
            this.rotateDegrees = rotateDegrees;
            return this;
        }

        /**
         * Writes the same field as setBitmapConfig but has no null check; whichever of the two is
         * called last decides the decoding config.
         */
        public Builder setImageConfig(Bitmap.Config config) {
            this.decodingOptions = config;
            return this;
        }

        public Builder setFixType(int fixType) {
            this.fixType = fixType;
            return this;
        }

        /**
         * Rejects null with IllegalArgumentException, so a tag set through the Builder is never
         * null; if this is never called, the tag stays null.
         */
        public Builder setTag(Object tag) {
            if (tag == null)
                throw new IllegalArgumentException("tag can't be null");
            this.tag = tag;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            isAsBitmap = asBitmap;
            return this;
        }

        public Builder setNoFade(boolean noFade) {
            this.noFade = noFade;
            return this;
        }

        public Builder setImageDefault(int defResId) {
            this.defResId = defResId;
            return this;
        }

        public Builder setImageOnFail(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder setLoadPriority(LoadPriority loadPriority) {
            this.priority = loadPriority;
            return this;
        }

        /**
         * Fails fast on null, so this method can never replace the RGB_565 default with null.
         */
        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            if (bitmapConfig == null)
                throw new IllegalArgumentException("bitmapConfig can't be null");
            this.decodingOptions = bitmapConfig;
            return this;
        }

        public Builder setImageSize(ImageTargetSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder setNetworkPolicies(NetworkPolicy networkPolicies) {
            this.networkPolicies = networkPolicies;
            return this;
        }

        public Builder setMemoryPolicies(MemoryPolicy[] memoryPolicies) {
            this.memoryPolicies = memoryPolicies;
            return this;
        }

        public Builder setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs. Builder changes made afterward don't alter configs already
         * built, except through the mutable objects they share.
         */
        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
