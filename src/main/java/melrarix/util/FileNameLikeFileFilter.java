package melrarix.util;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * 根据文件名与给定模板的匹配结果进行过滤
 */
public class FileNameLikeFileFilter extends FileFilter implements FilenameFilter {
    String filter;//传入的模板参数
	public void setFilter(String filter) {this.filter=filter;}
    /**
     * 根据模板类型构造过滤器
     * @param filter null或指定模板
     */
    public FileNameLikeFileFilter(String filter) {this.filter=filter;}
    /**
     * 判断参数指定的文件是否符合条件
     * @param file 待过滤的文件
     * @return boolean 文件为目录或文件名匹配 filter 中给定的任何一种模板时返回 true;否则返回 false
     */
	public boolean accept(File file){return file.isDirectory()||Utilities.likeOneOf(file.getName(),filter,true);}
	/**
	 * 判断参数指定的文件是否符合条件
	 * @param file 待过滤的文件
     * @param fileName 待过滤的文件名
     * @return boolean 文件名匹配 filter 中给定的任何一种模板时返回 true;否则返回 false
     */
    public boolean accept(File file, String fileName) {return Utilities.likeOneOf(fileName,filter,true);}
    /**
     * 返回FileFilter的描述,这里是文件名过滤器 filter 模板
     * @return String 给定的文件过滤模板
     */
    public String getDescription(){return filter;}
    
    public static FileNameLikeFileFilter TxtFileNameLikeFileFilter=new FileNameLikeFileFilter("*.txt");
}
