/*
 * Holds a license text and a ModelsConfig for the detector, built through Builder and passed
 * between components as a Parcelable. check validates the license first and then delegates to
 * ModelsConfig.check, so the first problem found surfaces as an STException. The Parcel
 * constructor, readFromParcel and writeToParcel all use the same field order: the license string
 * first, then the nested ModelsConfig.
 */
package com.telriren.sdk.liveness.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telriren.sdk.liveness.constants.STResultCode;
import com.telriren.sdk.liveness.model.STException;

public class DetectorConfig implements IConfig {

    private String licenseContent;
    private ModelsConfig modelsConfig;

    protected DetectorConfig(Builder builder) {
        this.licenseContent = builder.licenseContent;
        this.modelsConfig = builder.modelsConfig;
    }

    protected DetectorConfig(Parcel in) {
        licenseContent = in.readString();
        modelsConfig = in.readParcelable(ModelsConfig.class.getClassLoader());
    }

    /**
     * An empty or null license throws LICENSE_NOT_FOUND before any model path is looked at.
     */
    @Override
    public boolean check() throws STException {
        if (TextUtils.isEmpty(licenseContent)){
            throw new STException(STResultCode.LICENSE_NOT_FOUND, "license not found");
        }
        modelsConfig.check();
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing the nested config with writeParcelable pairs with the readParcelable calls, which
     * need ModelsConfig's class loader to find its CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(licenseContent);
        parcel.writeParcelable(modelsConfig, i);
    }

    public void readFromParcel(Parcel parcel) {
        licenseContent = parcel.readString();
        modelsConfig = parcel.readParcelable(ModelsConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetectorConfig> CREATOR = new Parcelable.Creator<DetectorConfig>() {
        @Override
        public DetectorConfig createFromParcel(Parcel in) {
            return new DetectorConfig(in);
        }

        @Override
        public DetectorConfig[] newArray(int size) {
            return new DetectorConfig[size];
        }
    };

    public static class Builder extends AbsLoadLLVM {

        private String licenseContent;
        private ModelsConfig modelsConfig;

        public Builder setLicenseContent(String licenseContent) {
            this.licenseContent = licenseContent;
            return this;
        }

        public Builder setModelsConfig(ModelsConfig modelsConfig) {
            this.modelsConfig = modelsConfig;
            return this;
        }

        /**
         * Without setModelsConfig, build supplies a ModelsConfig with no paths set. check on the
         * result then throws OTHER_ERROR about hunterModelPath, even when the license is valid.
         */
        public DetectorConfig build() {
            if (null == modelsConfig) {
                modelsConfig = new ModelsConfig.Builder().build();
            }
            return new DetectorConfig(this);
        }
    }
}
