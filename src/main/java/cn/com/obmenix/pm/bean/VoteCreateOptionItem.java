/*
 * Holds one option: the opt text, a File, and a FileUploadResult in annex. The fields are public
 * and also have getters and setters, and nothing links file to annex.
 */
package cn.com.obmenix.pm.bean;

import cn.com.obmenix.pm.protocol.bean.FileUploadResult;

import java.io.File;

public class VoteCreateOptionItem {
  public String opt;
  public FileUploadResult annex;
  public File file;

  public FileUploadResult getAnnex() {
    return annex;
  }

  public File getFile() {
    return file;
  }

  public String getOpt() {
    return opt;
  }

  public void setAnnex(FileUploadResult annex) {
    this.annex = annex;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public void setOpt(String opt) {
    this.opt = opt;
  }
}
