/*
 * Event that carries one SupportCity.ListEntity. The entity is set at construction and may be
 * replaced through the setter; the getter returns the same reference.
 */
package com.lormevio.busevents;

import com.lormevio.data.SupportCity;

/**
 * 公积金定位城市发生改变
 */
public class CityChangeEvent {
    private SupportCity.ListEntity cityEntity;

    public CityChangeEvent(SupportCity.ListEntity cityEntity) {
        this.cityEntity = cityEntity;
    }

    public SupportCity.ListEntity getCityEntity() {
        return cityEntity;
    }

    public void setCityEntity(SupportCity.ListEntity cityEntity) {
        this.cityEntity = cityEntity;
    }
}
