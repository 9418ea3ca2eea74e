/*
 * Wraps a moments API response whose payload arrives in one of four fields. getResponseData
 * returns the first non-null field in the order moments, momentId, moment, isPush, or null when
 * none is set.
 */
package cn.com.obmenix.pm.moments.entity;

import androidx.annotation.Keep;

import com.common.http.BaseModel;

@Keep
public class MomentsApiResult<T> extends BaseModel<T> {
    @Override
    public T getResponseData() {
        if(moments != null){
            return moments;
        }else if(momentId != null){
            return  momentId ;
        }else if(moment != null){
            return  moment;
        }else if(isPush != null){
            return  isPush;
        }else{
            return moments;
        }

    }

    public T moments;
    public T moment;
    public T momentId;
    public T isPush;

    public void setIsPush(T isPush) {
        this.isPush = isPush;
    }


    public void setMoment(T moment) {
        this.moment = moment;
    }


    public void setMomentId(T momentId) {
        this.momentId = momentId;
    }

    public void setMoments(T moments) {
        this.moments = moments;
    }
}
