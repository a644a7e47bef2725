/*
 * Handles memo entries attached to a flag record through FillMemoService: listing them, adding
 * text or file entries, downloading a stored file and deleting an entry. Spring binds the
 * FillMemoFlag and key objects from request parameters named like their properties, and each
 * mapping also requires the f parameter shown. The text and delete handlers return a localized
 * message string. The upload returns a JSON string built by EasyResult4FormSubmit, and the
 * download writes bytes straight to the response. Each handler except the listing one catches
 * exceptions, logs them and reports failure instead of propagating.
 */
package jes.ioc.web.c.subsystems;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.FillMemoFlag;
import jes.pub.entity.FillMemoFlagKey;
import jes.pub.entity.FillMemoList;
import jes.pub.entity.FillMemoListKey;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.FillMemoService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class FillMemoController {

    private static final Logger logger = Logger.getLogger(FillMemoController.class);

    @Autowired
    private InstMapper          instMapper;

    @Autowired
    private FillMemoService     fillMemoService;

    /**
     * Returns the service result as is, serialized by the configured message converter.
     */
    @ResponseBody
    @RequestMapping(value = "getFillMemoInfos.ajax", params = "f=BSYS.0150.getFillMemo")
    public Object getFillMemoInfos(FillMemoFlagKey flag) {
        return fillMemoService.selectByMemoFlagKey(flag);
    }

    @ResponseBody
    @RequestMapping(value = "saveFillMemoInfoText.ajax", params = "f=BSYS.0150.saveFillMemo")
    public String saveFillMemoInfo(FillMemoFlag flag, @RequestParam("theText") String theText) {
        // Stores theText as a memo for the bound flag; any exception becomes the failure message,
        // so callers must check the returned text rather than the HTTP status.
        try {
            fillMemoService.insertMemoList(flag, theText);
            return MessagesSupport.getMessage("jes-api.web.c.subsystems.FillMemoController.tjcg", null, "添加成功", null) + "!";
        } catch (Exception e) {
            FillMemoController.logger.error("", e);
            return MessagesSupport.getMessage("jes-api.web.c.subsystems.FillMemoController.tjyc", null, "添加异常!请查看日志信息", null);
        }
    }

    /**
     * Answers with a JSON string from EasyResult4FormSubmit carrying a success flag and a message,
     * for both the success and the failure case.
     */
    @ResponseBody
    @RequestMapping(value = "saveFillMemoInfoFile.do", params = "f=BSYS.0150.saveFillMemo")
    public Object saveFillMemoInfoFile(final FillMemoFlag flag, @RequestParam("file") MultipartFile file, @RequestParam("theText") String theText) {
        try {
            // An empty theText is replaced by the file name minus its last extension:
            // "report.final.pdf" gives "report.final", and "README" stays "README".
            if (StringUtil.isEmpty(theText)) {
                String fileName  = file.getOriginalFilename();
                int    lastIndex = file.getOriginalFilename().lastIndexOf(".");
                if (lastIndex > -1) {
                    theText = fileName.substring(0, lastIndex).toString();
                } else {
                    theText = fileName;
                }
            }
            // The original file name and the full content are stored with the memo, which is where
            // the download handler gets its file name.
            fillMemoService.insertMemoList(flag, theText, file.getOriginalFilename(), file.getBytes());
            return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes-api.web.c.subsystems.FillMemoController.wjtj", null, "文件添加成功", null)
                    + "!").toJson();
        } catch (Exception e) {
            FillMemoController.logger.error("", e);
            return new EasyResult4FormSubmit(false,
                    MessagesSupport.getMessage("jes-api.web.c.subsystems.FillMemoController.wjyc", null, "文件添加异常!，请查看日志信息", null)).toJson();
        }
    }

    @ResponseBody
    @RequestMapping(value = "downloadFillMemoInfoFile.do", params = "f=BSYS.0150.downFillMemo")
    public void downloadFillMemoInfoFile(FillMemoListKey key, HttpServletRequest request, HttpServletResponse response) {
        try {
            FillMemoList fml = fillMemoService.selectByMemoListKey(key);
            // The stored file name is URL-encoded as UTF-8 for the header, so spaces become "+"
            // and non-ASCII characters become %XX escapes.
            response.setContentType("application/octet-stream");
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fml.getFileName(), "UTF-8"));
            IOUtil.copy(new ByteArrayInputStream(fml.getTheFile()), response.getOutputStream());
            response.flushBuffer();
        } catch (Exception e) {
            FillMemoController.logger.error("", e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "deleteFillMemoList.ajax", params = "f=BSYS.0150.deleteFillMemoList")
    public String deleteFillMemoList(FillMemoFlagKey flagKey, FillMemoListKey listKey) {
        try {
            // Both keys are bound from the same request parameters and passed together to the
            // service.
            fillMemoService.deleteByMemoListKey(flagKey, listKey);
            return MessagesSupport.getMessage("jes-api.web.c.subsystems.FillMemoController.sccg", null, "删除成功", null) + "!";
        } catch (Exception e) {
            FillMemoController.logger.error("", e);
            return MessagesSupport.getMessage("jes-api.web.c.subsystems.FillMemoController.scyc", null, "删除异常!请查看日志信息", null);
        }
    }
}
