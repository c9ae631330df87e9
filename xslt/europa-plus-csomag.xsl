<?xml version="1.0" encoding="UTF-8"?>
<!-- Európa+ parcel address label: the MPL label with its own title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="nemzetkozi-mpl-csomag.xsl"/>
	<xsl:variable name="title" select="'Európa+ csomag'"/>
</xsl:stylesheet>
