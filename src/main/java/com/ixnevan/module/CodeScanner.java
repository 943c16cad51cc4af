package com.ixnevan.module;

/**
 * 條碼掃描。登入頁只宣告此欄位；實際掃描由 zxing 的 IntentIntegrator 進行。
 */
public class CodeScanner {
}
