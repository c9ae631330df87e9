<?xml version="1.0" encoding="UTF-8"?>
<!--
	Transfer book (átadójegyzék). Main input: the book's XML written at creation (transferBookDto
	with one content element per shipment). Parameter request_doc: the URI of the book as it is now
	(signerName, signingTime and, when signing, signPngImageBase64); the signature block is read
	from there.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:param name="versionParam"/>
	<xsl:param name="request_doc"/>

	<xsl:variable name="req" select="document(string($request_doc))/*[string($request_doc) != '']"/>

	<xsl:template match="/">
		<fo:root font-family="DejaVu Sans" font-size="8pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4L" page-width="297mm" page-height="210mm" margin="10mm">
					<fo:region-body margin-bottom="8mm"/>
					<fo:region-after extent="6mm"/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="A4L">
				<fo:static-content flow-name="xsl-region-after">
					<fo:block text-align="end">Átadójegyzék <xsl:value-of select="/*/id"/> – <fo:page-number/>. oldal</fo:block>
				</fo:static-content>
				<fo:flow flow-name="xsl-region-body">
					<xsl:apply-templates select="/*"/>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template name="typeName">
		<xsl:choose>
			<xsl:when test="type = 'belso'">Belső</xsl:when>
			<xsl:when test="type = 'bejovo'">Bejövő</xsl:when>
			<xsl:when test="type = 'kimeno'">Kimenő</xsl:when>
			<xsl:when test="type = 'bejovo_es_belso'">Bejövő és belső</xsl:when>
			<xsl:when test="type = 'bejovo_es_kimeno'">Bejövő és kimenő</xsl:when>
			<xsl:when test="type = 'kimeno_es_belso'">Kimenő és belső</xsl:when>
			<xsl:when test="type = 'osszes'">Összes</xsl:when>
			<xsl:otherwise><xsl:value-of select="type"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template name="cell">
		<xsl:param name="value"/>
		<fo:table-cell padding="0.7mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$value"/></fo:block></fo:table-cell>
	</xsl:template>

	<xsl:template match="/*">
		<fo:block font-size="14pt" font-weight="bold">Átadójegyzék – <xsl:value-of select="id"/>. sz.</fo:block>
		<fo:block font-size="10pt" space-after="2mm"><xsl:call-template name="typeName"/> küldemények</fo:block>
		<fo:block>Időszak: <xsl:value-of select="periodStart"/> – <xsl:value-of select="periodEnd"/></fo:block>
		<xsl:if test="breakByDepart = 'true' and content">
			<fo:block>Költséghely: <xsl:value-of select="content[1]/departmentName"/></fo:block>
		</xsl:if>
		<fo:block>Készítette: <xsl:value-of select="username"/></fo:block>
		<fo:block>Tételek száma: <xsl:value-of select="countOfItems"/></fo:block>
		<fo:block linefeed-treatment="preserve">Szűrés: <xsl:value-of select="description"/></fo:block>
		<xsl:if test="comment">
			<fo:block>Megjegyzés: <xsl:value-of select="comment"/></fo:block>
		</xsl:if>

		<fo:table table-layout="fixed" width="100%" space-before="3mm" border="0.5pt solid black">
			<fo:table-column column-width="5%"/>
			<fo:table-column column-width="10%"/>
			<fo:table-column column-width="15%"/>
			<fo:table-column column-width="17%"/>
			<fo:table-column column-width="8%"/>
			<fo:table-column column-width="13%"/>
			<fo:table-column column-width="15%"/>
			<fo:table-column column-width="13%"/>
			<fo:table-column column-width="4%"/>
			<fo:table-header font-weight="bold">
				<fo:table-row>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Ssz.'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Iktatószám'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Feladó'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Címzett'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Típus'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Ragszám'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Tárgy'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Megjegyzés'"/></xsl:call-template>
					<xsl:call-template name="cell"><xsl:with-param name="value" select="'Db'"/></xsl:call-template>
				</fo:table-row>
			</fo:table-header>
			<fo:table-body>
				<xsl:for-each select="content">
					<fo:table-row>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="position()"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="iktatoszam"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="felado"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="cimzett"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="tipus"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="ragszam"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="targy"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="megjegyzes"/></xsl:call-template>
						<xsl:call-template name="cell"><xsl:with-param name="value" select="darab"/></xsl:call-template>
					</fo:table-row>
				</xsl:for-each>
			</fo:table-body>
		</fo:table>

		<fo:block keep-together.within-page="always" space-before="6mm">
			<fo:block>Átvevő neve: <fo:inline font-weight="bold"><xsl:value-of select="$req/signerName"/></fo:inline></fo:block>
			<fo:block>Átvétel ideje: <xsl:value-of select="$req/signingTime"/></fo:block>
			<fo:block space-before="2mm">Aláírás:</fo:block>
			<xsl:choose>
				<xsl:when test="$req/signPngImageBase64">
					<fo:block>
						<fo:external-graphic content-height="20mm" content-width="scale-to-fit">
							<xsl:attribute name="src">url('data:image/png;base64,<xsl:value-of select="$req/signPngImageBase64"/>')</xsl:attribute>
						</fo:external-graphic>
					</fo:block>
				</xsl:when>
				<xsl:otherwise>
					<fo:block space-before="8mm">______________________________</fo:block>
				</xsl:otherwise>
			</xsl:choose>
		</fo:block>
	</xsl:template>
</xsl:stylesheet>
