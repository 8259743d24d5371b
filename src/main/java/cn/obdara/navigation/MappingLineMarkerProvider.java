/*
 * Shows a gutter icon beside the name of a Java method that belongs to a concrete class and
 * carries one of the request-mapping annotations kept in AnnotationMappingStorage. Clicking the
 * icon opens the service tree for that method. getLineMarkerInfo checks the global show-navigation
 * switch first, then takes the method from the element's parent, then filters by language, element
 * type and annotation.
 */
package cn.obdara.navigation;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.utils.Actions;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.RestUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 在接口方法旁显示跳转到服务树的图标
 */
public class MappingLineMarkerProvider implements LineMarkerProvider {

	@Override
	public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
		AnnotationMappingStorage instance = AnnotationMappingStorage.getInstance();
		// When the navigation-button setting is off, no element gets a marker.
		if (!instance.getIsShowNavigationButton()) {
			return null;
		}
		// Only the element's direct parent is checked, so the element must sit directly inside the
		// method, such as its name identifier.
		PsiMethod method = findMethod(element);
		if (method == null) {
			return null;
		}
		if (shouldCreateLineMarker(element, method)) {
			// The marker covers just the identifier's text range, and the click handler captures
			// the resolved method.
			return new LineMarkerInfo<>(element,
					element.getTextRange(),
					IconUtil.TO_TREE,
					psiElement -> Bundle.getString("navigation.to.service.tree"),
					(e, elt) -> Actions.gotoApiServiceTree(method, null),
					GutterIconRenderer.Alignment.LEFT);
		}

		return null;
	}

	private boolean shouldCreateLineMarker(PsiElement element, PsiMethod method) {
		// Requiring a PsiIdentifier whose parent is a PsiMethod limits the marker to the method's
		// name, so each method gets at most one icon.
		boolean isJava = element.getLanguage().equals(JavaLanguage.INSTANCE);
		return isJava &&
				element instanceof PsiIdentifier &&
				canNavigateToTree(method);
	}

	private boolean canNavigateToTree(PsiMethod method) {
		PsiClass containingClass = method.getContainingClass();
		// Methods declared in interfaces, or with no containing class, get no icon even when
		// annotated.
		if (containingClass == null || containingClass.isInterface()) {
			return false;
		}
		AnnotationMappingStorage annotationMappingStorage = AnnotationMappingStorage.getInstance();
		Map<String, HttpMethod> requestMappingMap = annotationMappingStorage.getRequestMappingMap();
		// Only the map's keys, the annotation names, are used here; its HttpMethod values are
		// ignored.
		PsiAnnotation psiAnnotation = RestUtil.getMethodAnnotation(method, requestMappingMap.keySet());
		if (psiAnnotation == null) {
			return false;
		}
		return true;
	}

	private PsiMethod findMethod(PsiElement element) {
		if (element != null) {
			PsiElement methodElement = element.getParent();
			if (methodElement instanceof PsiMethod) {
				return  (PsiMethod) methodElement;
			}
		}
		return null;
	}
}
