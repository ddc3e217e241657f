<%@ taglib prefix="ria" uri="/WEB-INF/ria.tld" %>
${ria:getBaseUrl(pageContext)}
