/*
 * Collects the classes under a module's source roots, parses them into an UploadDTO and uploads
 * it. uploadFromModule gives Async.runRead a producer that gathers and parses the classes, and a
 * consumer that receives the DTO the producer returns. Both check first whether the project has
 * been disposed. In that case the producer yields an empty UploadDTO and the consumer uploads
 * nothing.
 */
package cn.obdara.upload.action;

import cn.obdara.entity.UploadDTO;
import cn.obdara.utils.Async;
import cn.obdara.utils.psi.PsiFileUtils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UploadModule extends UploadClass {

    public UploadModule(@NotNull Project project) {
        super(project);
    }

    public static void uploadFromModule(@NotNull Project project, @NotNull Module module) {

        Async.runRead(project, () -> {
            if (project.isDisposed()) {
                return new UploadDTO();
            }
            // 1.获取 psi class
            List<PsiClass> psiClasses = collectPsiClasses(project, module);
            // 2.解析接口数据
            UploadModule uploadModule = new UploadModule(project);
            uploadModule.setPsiClassList(psiClasses);
            // This return value is the uploadDTO handed to the consumer below.
            return uploadModule.getV8ApiList();

        }, uploadDTO -> {
            if (project.isDisposed()) {
                return;
            }
            // A new instance is built for the upload; it holds no class list and works only from
            // the DTO produced above.
            UploadModule uploadModule = new UploadModule(project);
            uploadModule.uploadFromDto(uploadDTO);
        });
    }

    /**
     * Returns an empty list for a disposed module; otherwise it returns the classes found under
     * all of the module's source roots.
     */
    private static List<PsiClass> collectPsiClasses(@NotNull Project project, @NotNull Module module) {
        if (module.isDisposed()) {
            return Collections.emptyList();
        }
        ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
        VirtualFile[] sourceRoots = moduleRootManager.getSourceRoots();

        return PsiFileUtils.getPsiClassByVirtualFile(project, sourceRoots);
    }


}
