/*
 * Holds the file paths of five models (hunter, align, headPose, pageant and eyeState), set through
 * Builder and carried across Parcels. build copies the builder's paths without checking them.
 * Validation happens only when check is called, and DetectorConfig.check does that for its nested
 * config. Parcel reads and writes share one fixed field order that both sides have to keep.
 */
package com.telriren.sdk.liveness.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telriren.sdk.liveness.constants.STResultCode;
import com.telriren.sdk.liveness.model.STException;

public class ModelsConfig implements IConfig {

    private String hunterModelPath;
    private String alignModelPath;
    private String headPoseModelPath;
    private String pageantModelPath;
    private String eyeStateModelPath;

    private ModelsConfig() {};

    /**
     * Copies the builder's references, so setter calls made on the builder afterwards do not
     * change a config that has already been built.
     */
    private ModelsConfig(Builder builder) {
        this.hunterModelPath = builder.hunterModelPath;
        this.alignModelPath = builder.alignModelPath;
        this.headPoseModelPath = builder.headPoseModelPath;
        this.pageantModelPath = builder.pageantModelPath;
        this.eyeStateModelPath = builder.eyeStateModelPath;
    }

    /**
     * Reads the five strings in the order writeToParcel writes them. Reordering either side would
     * put paths into the wrong fields.
     */
    protected ModelsConfig(Parcel in) {
        hunterModelPath = in.readString();
        alignModelPath = in.readString();
        headPoseModelPath = in.readString();
        pageantModelPath = in.readString();
        eyeStateModelPath = in.readString();
    }

    /**
     * Checks the paths in field order and throws OTHER_ERROR on the first null or empty one, with
     * a message naming that path. For example, with only hunterModelPath set, the error is about
     * alignModelPath, and the later paths are never checked.
     */
    @Override
    public boolean check() throws STException {
        if (TextUtils.isEmpty(hunterModelPath)) {
            throw new STException("hunterModelPath can not be null", STResultCode.OTHER_ERROR);
        }
        if (TextUtils.isEmpty(alignModelPath)) {
            throw new STException("alignModelPath can not be null", STResultCode.OTHER_ERROR);
        }
        if (TextUtils.isEmpty(headPoseModelPath)) {
            throw new STException("headPoseModelPath can not be null", STResultCode.OTHER_ERROR);
        }
        if (TextUtils.isEmpty(pageantModelPath)) {
            throw new STException("pageantModelPath can not be null", STResultCode.OTHER_ERROR);
        }
        if (TextUtils.isEmpty(eyeStateModelPath)) {
            throw new STException("eyeStateModelPath can not be null", STResultCode.OTHER_ERROR);
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not needed, because every field is a plain string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hunterModelPath);
        parcel.writeString(alignModelPath);
        parcel.writeString(headPoseModelPath);
        parcel.writeString(pageantModelPath);
        parcel.writeString(eyeStateModelPath);
    }

    /**
     * Overwrites all five fields in place from the parcel, in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        hunterModelPath = parcel.readString();
        alignModelPath = parcel.readString();
        headPoseModelPath = parcel.readString();
        pageantModelPath = parcel.readString();
        eyeStateModelPath = parcel.readString();
    }

    public static final Parcelable.Creator<ModelsConfig> CREATOR = new Parcelable.Creator<ModelsConfig>() {
        @Override
        public ModelsConfig createFromParcel(Parcel in) {
            return new ModelsConfig(in);
        }

        @Override
        public ModelsConfig[] newArray(int size) {
            return new ModelsConfig[size];
        }
    };

    /**
     * Setters return the builder for chaining and accept null or empty values. Nothing is rejected
     * until check runs on the built config.
     */
    public static final class Builder extends AbsLoadLLVM {

        private String hunterModelPath;
        private String alignModelPath;
        private String headPoseModelPath;
        private String pageantModelPath;
        private String eyeStateModelPath;

        public Builder setHunterModelPath(String hunterModelPath) {
            this.hunterModelPath = hunterModelPath;
            return this;
        }

        public Builder setAlignModelPath(String alignModelPath) {
            this.alignModelPath = alignModelPath;
            return this;
        }

        public Builder setHeadPoseModelPath(String headPoseModelPath) {
            this.headPoseModelPath = headPoseModelPath;
            return this;
        }

        public Builder setPageantModelPath(String pageantModelPath) {
            this.pageantModelPath = pageantModelPath;
            return this;
        }

        public Builder setEyeStateModelPath(String eyeStateModelPath) {
            this.eyeStateModelPath = eyeStateModelPath;
            return this;
        }

        /**
         * Each call returns a new ModelsConfig, so one builder can produce several independent
         * configs.
         */
        public ModelsConfig build() {
            return new ModelsConfig(this);
        }
    }

}
