/*
 * Wraps a file chooser as a popup input: doAidInput shows the dialog and returns the chosen file's
 * absolute path or, when a URL template is set, a URL built from the template's protocol, host and
 * port with that path. Cancel, no selection or a URL error give null.
 */
package melrarix.util;

import java.awt.Component;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;

/**
 * 实现AidInputer接口功能的文件选择器
 */
public class FileNameChooser extends JFileChooser implements AidInputer {
    URL urlTemplet;
    /**
     * A failure to reach the user directory is ignored and the chooser keeps its default
     * directory.
     */
    public FileNameChooser() {try {this.setCurrentDirectory(new File(Utilities.getUserDir()));} catch(Exception ex){}}
	/**
	 * 设置成URL模板
	 * @param urlTemplet 文件的传送URL模板
	 */
	public void setUrlTemplet(URL urlTemplet) {this.urlTemplet=urlTemplet;}
    /**
     * 获得URL模板
     * @return URL 文件的传送URL模板
     */
    public URL getUrlTemplet(){return urlTemplet;}
    /**
     * 文件名查找
     * @param displayPanel 用于确定弹出式辅助输入组件显示位置的组件
     * @param initialString null或有意义的初始名称
     * @param inputStyle 输入格式
     * @return String null:选择取消,非null:选择的结果
     */
	public String doAidInput(Component displayPanel,String initialString,int inputStyle) {
		int returnVal=-1;File file=null;
        try {
		    if(this.urlTemplet!=null)//把URL文件转换为客户端的文件
		        file=new File((new URL(initialString)).getFile());
	        else file=new File(initialString);
	    }catch(Exception ex){}
		returnVal=this.showDialog(displayPanel,null);
		if(returnVal!=APPROVE_OPTION) return null;//选择取消
		file=this.getSelectedFile();if(file==null) return null;
        //使用URL模板时,返回以模板的协议、主机、端口构成的文件URL
		try{
			if(urlTemplet!=null){
				// A template with no port has getPort -1, and the resulting URL then carries no
				// port.
				URL urlFile=new URL(urlTemplet.getProtocol(),urlTemplet.getHost(),urlTemplet.getPort(),file.getAbsolutePath());
				return urlFile!=null?urlFile.toString():null;
			}else return file.getAbsolutePath();//如果是本地,返回文件的绝对路径
		}catch(Exception ex){
			return null;
		}
    }
}
