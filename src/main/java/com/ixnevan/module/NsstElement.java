/*
 * Maps home-page buttons to their label views through two index-aligned arrays of view ids, 45
 * entries each, so position i in HomePageButton and in buttonNum belongs to the same button.
 * Lookups by position index straight into an array. Lookups by id scan linearly and return -1 when
 * nothing matches.
 */
package com.ixnevan.module;

import com.ixnevan.R;

public class NsstElement {

    //首頁按鈕ID
    int[] HomePageButton = new int[]{R.id.bt001,R.id.bt002,R.id.bt003,R.id.btAlbum,R.id.btGasMeter,R.id.btService,R.id.btCalendar,R.id.btLostFound,R.id.btInfoAlert,R.id.btPublicMemo
                                    ,R.id.btFixed,R.id.btLifeInfo,R.id.btOrder,R.id.bt014,R.id.bt015,R.id.bt016,R.id.bt017,R.id.bt018,R.id.bt019,R.id.bt020,R.id.bt021,R.id.bt022
                                    ,R.id.bt023,R.id.bt024,R.id.bt025,R.id.bt026,R.id.bt027,R.id.bt028,R.id.bt029,R.id.bt030,R.id.bt031,R.id.bt032,R.id.bt033,R.id.bt034,R.id.bt035
                                    ,R.id.bt036,R.id.bt037,R.id.bt038,R.id.bt039,R.id.bt040,R.id.bt041,R.id.bt042,R.id.bt043,R.id.bt044,R.id.bt045};


    //首頁按鈕編號
    int[] buttonNum = new int[]{R.id.tx001,R.id.tx002,R.id.tx003,R.id.txAlbum,R.id.txGasMeter,R.id.txService,R.id.txCalendar,R.id.txLostFound,R.id.txInfoAlert,R.id.txPublicMemo
                               ,R.id.txFixed,R.id.txLifeInfo,R.id.txOrder,R.id.tx014,R.id.tx015,R.id.tx016,R.id.tx017,R.id.tx018,R.id.tx019,R.id.tx020,R.id.tx021,R.id.tx022,R.id.tx023
                               ,R.id.tx024,R.id.tx025,R.id.tx026,R.id.tx027,R.id.tx028,R.id.tx029,R.id.tx030,R.id.tx031,R.id.tx032,R.id.tx033,R.id.tx034,R.id.tx035,R.id.tx036,R.id.tx037
                               ,R.id.tx038,R.id.tx039,R.id.tx040,R.id.tx041,R.id.tx042,R.id.tx043,R.id.tx044,R.id.tx045};

    //取得首頁按鈕ID
    public int getBtnID(int num){
        // num must be 0 to 44; anything else throws ArrayIndexOutOfBoundsException.
        return HomePageButton[num];
    }

    //以首頁按鈕ID取得該按鈕編號
    public int getBtnIDNum(int btnID){
        for(int i=0;i<HomePageButton.length;i++){
            if(HomePageButton[i] == btnID){
                return i;
            }
        }
        return -1;
    }

    //取得首頁按鈕編號
    public int getTxID(int num){
        // Same 0 to 44 range as getBtnID.
        return buttonNum[num];
    }

    //以按鈕編號ID取得該編號
    public int getTxIDNum(int txID){
        for(int i=0;i<buttonNum.length;i++){
            if(buttonNum[i] == txID){
                return i;
            }
        }
        return -1;
    }

    //以按鈕ID取得按鈕編號
    public int getTxIDNumFromBtn(int txID){
        // The argument is matched against button ids: for R.id.btAlbum the scan stops at index 3
        // and returns R.id.txAlbum, the label at the same position.
        for(int i=0;i<HomePageButton.length;i++){
            if(HomePageButton[i] == txID){
                return buttonNum[i];
            }
        }
        // A result of -1 here means the button id was not found in HomePageButton.
        return -1;
    }

}
